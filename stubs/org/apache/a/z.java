// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// z is a protocol version.
package org.apache.a;

import org.apache.http.ProtocolVersion;

public class z extends ProtocolVersion {
    public z(String protocol, int major, int minor) {
        super(protocol, major, minor);
    }
}

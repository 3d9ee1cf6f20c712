// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// q is an HTTP response.
package org.apache.a;

import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpResponse;

public class q extends BasicHttpResponse {
    public q(ProtocolVersion version, int code, String reason) {
        super(version, code, reason);
    }
}

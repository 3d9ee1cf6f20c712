// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// c.b_2 is a request signer; RemoteConnectionInfo only names the type.
package org.apache.a.c;

public interface b_2 {
}

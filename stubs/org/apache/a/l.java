// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// l is a target host: a() host name, b() port, c() scheme.
package org.apache.a;

import org.apache.http.HttpHost;

public final class l {
    private final HttpHost host;

    public l(String hostName, int port, String scheme) {
        host = new HttpHost(hostName, port, scheme);
    }

    public String a() {
        return host.getHostName();
    }

    public int b() {
        return host.getPort();
    }

    public String c() {
        return host.getSchemeName();
    }
}

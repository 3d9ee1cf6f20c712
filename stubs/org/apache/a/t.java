// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// t is the HTTP version; b is HTTP/1.1, the default protocol version.
package org.apache.a;

public final class t extends z {
    public static final t b = new t(1, 1);

    private t(int major, int minor) {
        super("HTTP", major, minor);
    }
}

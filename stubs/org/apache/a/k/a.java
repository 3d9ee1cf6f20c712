// Stand-in for the obfuscated Apache HTTP classes that AppUtils' helpers use; it hands on to httpcore 4.0.1.
// k.a is a growing byte buffer: a(bytes, off, len) appends, b() returns the bytes.
package org.apache.a.k;

import org.apache.http.util.ByteArrayBuffer;

public final class a {
    private final ByteArrayBuffer buffer;

    public a(int capacity) {
        buffer = new ByteArrayBuffer(capacity);
    }

    public void a(byte[] bytes, int offset, int length) {
        buffer.append(bytes, offset, length);
    }

    public byte[] b() {
        return buffer.toByteArray();
    }
}

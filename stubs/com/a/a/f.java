// Stand-in for an obfuscated disk LRU cache library: a stored entry (see b).
package com.a.a;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.InputStream;

public final class f {
    private final DiskLruCache.Snapshot snapshot;

    f(DiskLruCache.Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    /** The value's stream: a FileInputStream, as its callers read its descriptor. */
    public InputStream a() {
        return snapshot.getInputStream(0);
    }
}

// Stand-in for an obfuscated disk LRU cache library: one entry being written (see b).
package com.a.a;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;

public final class c {
    private final DiskLruCache cache;
    private final DiskLruCache.Editor editor;

    c(DiskLruCache cache, DiskLruCache.Editor editor) {
        this.cache = cache;
        this.editor = editor;
    }

    /** The stream for the entry's value. */
    public OutputStream a() throws IOException {
        return editor.newOutputStream(0);
    }

    /** Commits the written value. */
    public void b() throws IOException {
        editor.commit();
        cache.flush();
    }
}

// Stand-in for an obfuscated disk LRU cache library (ThumbnailLoader's disk cache); hands on to
// com.jakewharton:disklrucache. b is the cache, c an editor, f a snapshot.
package com.a.a;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public final class b {
    private static final long MAX_SIZE = 32L * 1024 * 1024;
    private final DiskLruCache cache;

    private b(DiskLruCache cache) {
        this.cache = cache;
    }

    /** Opens the cache in dir. */
    public static b a(File dir) throws IOException {
        return new b(DiskLruCache.open(dir, 1, 1, MAX_SIZE));
    }

    /** The entry stored under key, or null. */
    public f a(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new f(snapshot);
    }

    /** An editor for key, or null while another edit is open. */
    public c b(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new c(cache, editor);
    }
}

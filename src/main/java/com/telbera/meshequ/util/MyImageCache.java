/*
 * Keeps one lazily built LruCache behind getInstance, sized and measured in kilobytes; get and put
 * skip null keys, and put skips null bitmaps, before they reach the cache.
 */
package com.telbera.meshequ.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * App-wide memory cache of bitmaps by key (a url), limited to an eighth of the heap.
 */
public class MyImageCache {

    private static MyImageCache instance;

    private final LruCache<String, Bitmap> cache;

    private MyImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Example: a 256 MB heap gives 262144 KB / 8 = 32768 KB, and a small heap still gets at
        // least 1024 KB; sizeOf counts in KB too, at least 1 per bitmap.
        cache = new LruCache<String, Bitmap>(Math.max(1024, maxKb / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static synchronized MyImageCache getInstance() {
        if (instance == null) {
            instance = new MyImageCache();
        }
        return instance;
    }

    /** The bitmap kept for key, or null. */
    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}

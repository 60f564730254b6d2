/*
 * A process-wide LRU cache measured in kilobytes; once the total passes the limit, the least
 * recently used bitmaps are evicted.
 */
package com.lorsalin.framelibs.Global.Other;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of downloaded images (an eighth of the heap), keyed by BaseGlobal.fetchUrlDownName.
 */
public class NativeImageLoader {

    private static final NativeImageLoader instance = new NativeImageLoader();

    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // This must use the same unit, KB, as the limit.
                    return bitmap.getByteCount() / 1024;
                }
            };

    public static NativeImageLoader getInstance() {
        return instance;
    }

    /** null when not cached. */
    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}

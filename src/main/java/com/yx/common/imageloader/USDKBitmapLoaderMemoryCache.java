/*
 * Keeps bitmaps in memory keyed by URL and drops the least recently used when the byte budget
 * fills.
 */
package com.yx.common.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Recent bitmaps by URL, up to an eighth of the heap.
 */
public class USDKBitmapLoaderMemoryCache {
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes count in bytes to match the budget: a 256 MB heap gives 32 MB of
                    // bitmaps.
                    return value.getByteCount();
                }
            };

    public Bitmap getBitmapFromMemory(String url) {
        return cache.get(url);
    }

    public void setBitmapToMemory(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}

/*
 * Downloads a bitmap on a shared background thread, writes it to the file cache and then the
 * memory cache, and sets it on the view on the main thread. Filling both caches lets later lookups
 * of the same URL find the bitmap without the network.
 */
package com.yx.common.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belromex.call.utils.BitmapDownloader;
import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * Fetches a bitmap, shows it and keeps it in the file and memory caches.
 */
public class USDKBitmapLoaderNetCache {
    private final USDKBitmapLoaderLocalCache localCache;
    private final USDKBitmapLoaderMemoryCache memoryCache;

    public USDKBitmapLoaderNetCache(USDKBitmapLoaderLocalCache localCache, USDKBitmapLoaderMemoryCache memoryCache) {
        this.localCache = localCache;
        this.memoryCache = memoryCache;
    }

    /**
     * Returns at once; the view is set later, or not at all when the download yields null.
     */
    public void getBitmapFromNet(final ImageView imageView, final String url) {
        BackgroundTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = BitmapDownloader.downloadBitmap(url);
                    if (bitmap == null) {
                        return;
                    }
                    localCache.setBitmapToLocal(bitmap, url);
                    memoryCache.setBitmapToMemory(url, bitmap);
                    // An ImageView may be changed only on the main thread, so setting the bitmap
                    // is posted there.
                    USDKCallClient.getInstance().runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // A failing download or cache write is logged, and the view keeps whatever it
                    // showed.
                    Logger.infoWithTag(USDKCallClient.TAG_USDK, "getBitmapFromNet e=" + e.getMessage());
                }
            }
        });
    }
}

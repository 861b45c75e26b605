package com.yx.common.imageloader;

import android.widget.ImageView;

/**
 * Shows an image by URL through the memory, file and network caches.
 */
public class USDKImageloaderManager {
    private static final USDKBitmapLoader LOADER = new USDKBitmapLoader();

    /**
     * The default image shows until the URL's image is there.
     */
    public static void loadBitmap(String url, ImageView imageView, int defaultResId) {
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        LOADER.display(imageView, url, defaultResId);
    }
}

/*
 * Shows an image in an ImageView by trying three sources in turn: an in-memory cache, then files
 * in local storage, then the network. A hit in local storage is copied into memory, so the next
 * call for the same URL stops at the first tier. A miss in both hands the view and URL to the
 * network cache, which was built with both other caches.
 */
package com.yx.common.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class USDKBitmapLoader {

    private USDKBitmapLoaderMemoryCache mMemoryUtils;
    private USDKBitmapLoaderLocalCache mLocalUtils;
    private USDKBitmapLoaderNetCache mNetUtils;

    public USDKBitmapLoader() {
        mMemoryUtils = new USDKBitmapLoaderMemoryCache();
        mLocalUtils = new USDKBitmapLoaderLocalCache();
        mNetUtils = new USDKBitmapLoaderNetCache(mLocalUtils, mMemoryUtils);
    }

    /**
     * Returns as soon as memory or local storage supplies a bitmap. Any exception, such as a null
     * imageView on a hit, is caught and only logged, so the caller never sees an error.
     */
    public void display(ImageView imageView, String url, int id) {
        try {
            Bitmap bitmap = mMemoryUtils.getBitmapFromMemory(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                Logger.infoWithTag(USDKCallClient.TAG_USDK,"从内存读取图片啦...");
                return;
            }else {
                bitmap = mLocalUtils.getBitmapFromLocal(url);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    Logger.infoWithTag(USDKCallClient.TAG_USDK,"从本地读取图片啦...");
                    // Promotes the local hit to memory so later calls with this URL skip disk
                    // decoding.
                    mMemoryUtils.setBitmapToMemory(url,bitmap);
                    return;
                }else {

                    mNetUtils.getBitmapFromNet(imageView,url);

                }
            }
        }catch (Exception e) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK,"e="+e.getMessage());
        }
    }
}

/*
 * Stores bitmaps as files in one cache directory, naming each file by the MD5 hash of its URL so
 * every URL maps to a fixed, filesystem-safe name. Reads decode the file back into a Bitmap, and
 * writes create the directory when needed and encode the bitmap as JPEG.
 */
package com.yx.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class USDKBitmapLoaderLocalCache {

    /**
     * Returns null when no file exists for the URL or when reading throws; BitmapFactory also
     * yields null for bytes it cannot decode.
     */
    public Bitmap getBitmapFromLocal(String url) {
        Bitmap bitmap = null;
        try {
            File file = new File(getDirPath(), Md5Utils.md5(url));
            if (file.exists()) {
                Logger.infoWithTag(USDKCallClient.TAG_USDK,"本地图片路径："+file.getAbsolutePath());
                FileInputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Encodes at JPEG quality 100, so any transparency in the source bitmap is not kept. Errors
     * are logged, not thrown.
     */
    public void setBitmapToLocal(Bitmap bitmap, String url) {
        try {
            File fileDir = new File(getDirPath());
            // The result of mkdirs is not checked, so a directory that cannot be created shows up
            // as the FileOutputStream exception below.
            if (!fileDir.exists() || !fileDir.isDirectory()) {
                fileDir.mkdirs();
            }
            File file = new File(getDirPath(), Md5Utils.md5(url));
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK,"保持本地图片失败 e="+e.getMessage());
        }
    }

    /**
     * Both methods resolve the directory through this on every call, so they always use the
     * client's current setting.
     */
    private String getDirPath() {
        return USDKCallClient.getBitMapCacheDir();
    }
}

package com.brasalio.isalessystem.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads local pictures into bitmaps no larger than they need to be.
 */
public class Bitmap2Local {

    /**
     * Decodes the file at path, sampled down by powers of two while it is still larger than
     * width x height.
     */
    public static Bitmap getFitSampleBitmapFromSdcard(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap re-encoded as JPEG within 128 KB. */
    public static Bitmap compressImageToBitmap(Bitmap bitmap) {
        return BitmapQuality.compressImage(bitmap);
    }
}

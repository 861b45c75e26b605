package com.brasalio.isalessystem.common.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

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

    /**
     * The picture at uri, scaled down by a power of two while both sides stay at least width and
     * height; null when it is not a picture.
     */
    public static Bitmap getBitmapFromUri(ContentResolver resolver, Uri uri, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}

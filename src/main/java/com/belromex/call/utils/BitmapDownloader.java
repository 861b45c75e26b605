/*
 * Fetches an image over HTTP with five-second connect and read limits and decodes it into a
 * Bitmap.
 */
package com.belromex.call.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapDownloader {

    /**
     * Fetches and decodes an image; null when the answer is not 200 or not an image.
     */
    public static Bitmap downloadBitmap(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // getResponseCode sends the request; any code other than 200 gives null, and so does a
            // redirect that is not followed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null when the bytes are not an image it can decode.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including a thrown exception, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}

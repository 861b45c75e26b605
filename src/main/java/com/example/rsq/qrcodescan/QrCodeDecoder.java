/*
 * Copies a Bitmap's ARGB pixels into an int array and wraps them as a zxing luminance source. It
 * binarizes them with HybridBinarizer and runs QRCodeReader with the TRY_HARDER and UTF-8 hints.
 * Any ReaderException, such as no code found or a checksum or format failure, becomes null.
 */
package com.example.rsq.qrcodescan;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture with zxing core.
 */
public class QrCodeDecoder {

    /** The code in the picture, or null when it holds none. */
    public static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, e.g. a 640x480 picture gives 307200 entries; passing width as the
        // stride packs the rows with no padding.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Tells zxing to read byte-mode text in the code as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}

/*
 * Base64 helpers over Android's codec with NO_WRAP, so encoded text carries no line breaks.
 */
package com.yx.common.codec;

import android.util.Base64;

public class Base64Util {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static byte[] decodeToBytes(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static String decodeToString(byte[] data) {
        // The decoded bytes become text in the platform default charset.
        return new String(decodeToBytes(data));
    }
}

/*
 * Encodes bytes to Base64 bytes with no line breaks (NO_WRAP).
 */
package com.yx.common.crypto;

import android.util.Base64;

public class Base64Util {
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}

/*
 * Stand-in for the SDK's native crypto wrapper (libencrypt, not available): mode 1 ("enc" 1 in a
 * frame head) is Base64 of the UTF-8 text, which is how the stand-in server (standin.SdkServer)
 * reads an enc-1 body; any other mode sends the text as it is.
 */
package com.yx.common.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

public class CryptoUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encrypt(Object mode, String text) {
        byte[] plain = text.getBytes(UTF8);
        return "1".equals(String.valueOf(mode)) ? Base64.encode(plain, Base64.NO_WRAP) : plain;
    }

    public static String encrypt(String text) {
        return new String(encrypt(1, text), UTF8);
    }
}

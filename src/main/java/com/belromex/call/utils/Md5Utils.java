package com.belromex.call.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests (lowercase hex), and the reversible cipher the SDK stores session fields with
 * (AES under a key derived from a fixed phrase; paired with Base64Util by UserSession).
 */
public class Md5Utils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] STORE_KEY = digest("USDKUSER".getBytes(UTF8));

    public static String md5(String text) {
        return text == null ? null : md5(text.getBytes(UTF8));
    }

    public static String md5(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * A file name for a URL.
     */
    public static String hash(String text) {
        return md5(text);
    }

    public static byte[] encrypt(String text) {
        return cipher(Cipher.ENCRYPT_MODE, text.getBytes(UTF8));
    }

    public static String decrypt(byte[] data) {
        return new String(cipher(Cipher.DECRYPT_MODE, data), UTF8);
    }

    private static byte[] cipher(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(STORE_KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

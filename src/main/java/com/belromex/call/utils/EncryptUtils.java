package com.belromex.call.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request value for the server: AES under the MD5 of the key, sent as Base64.
 */
public class EncryptUtils {

    public static String encrypt(String plain, String key) throws Exception {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(utf8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(utf8)), Base64.NO_WRAP);
    }
}

package com.brasalio.isalessystem.module.main.utils_token;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for tokens and call parameters.
 */
public class TokenUtils {

    /** The MD5 of the text (UTF-8) as 32 lower-case hex digits. */
    public static String encryptMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

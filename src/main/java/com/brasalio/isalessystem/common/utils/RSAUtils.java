package com.brasalio.isalessystem.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of values sent to the backend.
 */
public class RSAUtils {

    /**
     * Encrypts data (UTF-8) with the Base64 X.509 public key (RSA/ECB/PKCS1Padding) and returns the
     * cipher text in Base64; null when the key is not a usable RSA public key.
     */
    public static String encryptData2String(String data, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            MyLog.wtf("RSAUtils", "encrypt failed: " + e);
            return null;
        }
    }
}

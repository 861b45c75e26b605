package com.brasalio.isalessystem.module.main;

import android.util.Base64;

/** Encodes a plan-book request (the JSON text's bytes) as the plan-book server reads it: Base64 on one line. */
public class ByteEncoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

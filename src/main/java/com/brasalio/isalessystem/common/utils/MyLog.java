/*
 * Writes messages to Android's log at info level, with null shown as "null".
 */
package com.brasalio.isalessystem.common.utils;

import android.util.Log;

/** The app's logger. */
public class MyLog {
    public static void wtf(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

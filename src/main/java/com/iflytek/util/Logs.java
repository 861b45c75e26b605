package com.iflytek.util;

import android.util.Log;

/**
 * The SDK's logger: hands each line on to android.util.Log.
 */
public class Logs {

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e("AIPSDK", String.valueOf(e), e);
    }

    /** Logs the time passed since start (ms) with a label. */
    public static void perf(long start, String label) {
        Log.d("AIPSDK_PERF", label + " " + (System.currentTimeMillis() - start) + "ms");
    }

    public static void result(long start, String result) {
        Log.d("AIPSDK_RESULT", (System.currentTimeMillis() - start) + "ms " + result);
    }
}

/*
 * Shows a text as a long or short Android toast; each call makes a new Toast, so it must run on a
 * thread with a Looper.
 */
package com.seldavia.function.txxpluginsdk.plugin.common;

import android.content.Context;
import android.widget.Toast;

public class PluginToast {

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

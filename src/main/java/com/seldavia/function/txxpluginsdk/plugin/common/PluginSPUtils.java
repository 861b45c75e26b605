package com.seldavia.function.txxpluginsdk.plugin.common;

import android.content.Context;

import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;

/** The plugin manager's own settings (the MD5 of each installed plugin's file). */
public class PluginSPUtils {

    private static final String NAME = "txx_plugin";

    /** The stored text, or the default. */
    public static Object getSP(Context context, String key, Object defValue) {
        return new TXXCommonSPUtils(context, NAME).getString(key, defValue == null ? null : defValue.toString());
    }

    public static void putSP(Context context, String key, Object value) {
        new TXXCommonSPUtils(context, NAME).put(key, value);
    }
}

package com.seldavia.function.txxpluginsdk.plugin.common;

import android.content.Context;

import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;

/** The plugin manager's own settings (the MD5 of each installed plugin's file). */
public class PluginSPUtils {

    private static final String NAME = "txx_plugin";

    /** The stored value of the default's type, or the default. */
    public static Object getSP(Context context, String key, Object defValue) {
        TXXCommonSPUtils sp = new TXXCommonSPUtils(context, NAME);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    public static void putSP(Context context, String key, Object value) {
        new TXXCommonSPUtils(context, NAME).put(key, value);
    }
}

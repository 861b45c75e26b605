/*
 * Wraps one private SharedPreferences file: put chooses the typed setter from the value's runtime
 * class and saves with apply, and the getters read back with fixed defaults.
 */
package com.seldavia.function.txxpluginsdk.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file shared by the host and its plugins.
 * A missing string reads "", a missing int -1 and a missing boolean false.
 */
public class TXXCommonSPUtils {

    private final SharedPreferences sp;

    public TXXCommonSPUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Boolean, Integer, Long and Float keep their type; anything else, a Double for one, is stored
     * as its toString text, and null as a null string, which SharedPreferences treats as removing
     * the key. Values must be read with the matching getter: put("n", 5L) then getInt("n") throws
     * ClassCastException.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply changes the in-memory values at once and writes the file later, so a read right
        // after already sees the new value.
        editor.apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}

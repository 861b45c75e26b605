/*
 * Stores and reads single values in private SharedPreferences files named by the caller, choosing
 * the typed setter or getter from the Java type of the value or default.
 */
package com.belromex.call.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Typed values in one named preferences file each.
 */
public class SpUtils {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Integer, Boolean, Float and Long keep their type; a value of any other type is saved as its
     * text.
     */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor edit = prefs(context, file).edit();
        if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            // A Double 1.5 is saved as the string "1.5"; a null value removes the key, as
            // putString with null does.
            edit.putString(key, value == null ? null : value.toString());
        }
        // commit writes to disk before returning, so a get straight after sees the value.
        edit.commit();
    }

    /**
     * The value is read with the type of the default.
     */
    public static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context, file);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static Map<String, ?> getAll2(Context context, String file) {
        // Every key in the file with its stored value, keyed by name.
        return prefs(context, file).getAll();
    }

    public static void clear(Context context, String file) {
        prefs(context, file).edit().clear().commit();
    }
}

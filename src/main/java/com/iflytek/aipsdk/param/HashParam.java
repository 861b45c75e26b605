/*
 * Holds string parameters in insertion order, filled one at a time or from a "k=v" string split on
 * ',' or ';'. Typed reads fall back to a default. toString writes the pairs back joined by ','
 * only. clone copies the pairs into a new map, so later puts on either copy do not reach the
 * other.
 */
package com.iflytek.aipsdk.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK parameters as string pairs. A multi-parameter string is "k=v" pairs split on ',' or ';';
 * a part without '=' is skipped.
 */
public class HashParam {
    private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public void putParam(String key, String value) {
        mParams.put(key, value);
    }

    public void putMultiParam(String params) {
        if (params == null) {
            return;
        }
        // E.g. "a=1;b=2,c" gives a=1 and b=2 with "c" skipped; "=x" is also skipped since '=' must
        // come after at least one character; keys and values are trimmed, and a repeated key
        // replaces the value but keeps its first position.
        for (String pair : params.split("[,;]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                mParams.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public String getString(String key) {
        return mParams.get(key);
    }

    public String getString(String key, String defValue) {
        String value = mParams.get(key);
        return value == null ? defValue : value;
    }

    public int getInt(String key, int defValue) {
        try {
            // A missing key (trim on null throws) or text that is not an int gives defValue; e.g.
            // " 42 " gives 42 and "4.2" the default.
            return Integer.parseInt(mParams.get(key).trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = mParams.get(key);
        if (value == null) {
            return defValue;
        }
        // Any present value other than "true" in any case or "1" is false, not the default; e.g.
        // "yes" gives false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public boolean removeParam(String key) {
        // True only when the key was present with a non-null value.
        return mParams.remove(key) != null;
    }

    public void clear() {
        mParams.clear();
    }

    @Override
    public HashParam clone() {
        HashParam copy = new HashParam();
        copy.mParams.putAll(mParams);
        return copy;
    }

    /** The pairs as "k=v,k=v". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Values are written unchanged, so one holding ',' or ';' would be split into parts if
            // passed back through putMultiParam.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}

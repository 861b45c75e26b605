package com.iflytek.aipsdk.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters kept in order, written out as a JSON object by toJsonString. String values
 * are written as given, so a value that holds JSON text comes with its quotes already escaped.
 */
public class HashMapParam extends LinkedHashMap<String, Object> {

    public void putParam(String key, Object value) {
        put(key, value);
    }

    /** Adds the "k=v" pairs of a comma-separated string; a part without '=' is skipped. */
    public void putMultiParam(String params) {
        if (params == null) {
            return;
        }
        for (String pair : params.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    @Override
    public HashMapParam clone() {
        HashMapParam copy = new HashMapParam();
        copy.putAll(this);
        return copy;
    }

    public String toJsonString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append('"').append(entry.getKey()).append("\":");
            Object value = entry.getValue();
            if (value instanceof HashMapParam) {
                sb.append(((HashMapParam) value).toJsonString());
            } else if (value == null || value instanceof Number || value instanceof Boolean
                    || value instanceof org.json.JSONObject) {
                sb.append(value);
            } else {
                sb.append('"').append(value).append('"');
            }
        }
        return sb.append('}').toString();
    }
}

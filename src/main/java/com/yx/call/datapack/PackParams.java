package com.yx.call.datapack;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * The head of a TCP frame (type, op, sn, enc, cpstp) as JSON; toBytes is the head as sent.
 */
public class PackParams {
    public JSONObject json = new JSONObject();

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            // a null key is ignored
        }
    }

    public Object get(String key) {
        return json == null ? null : json.opt(key);
    }

    public int getInt(String key) {
        return json == null ? 0 : json.optInt(key);
    }

    public byte[] toBytes() {
        return (json == null ? "{}" : json.toString()).getBytes(Charset.forName("UTF-8"));
    }
}

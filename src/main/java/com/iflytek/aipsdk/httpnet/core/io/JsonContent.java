package com.iflytek.aipsdk.httpnet.core.io;

/**
 * A request body of JSON text, sent as UTF-8.
 */
public class JsonContent {
    private final String mJson;

    public JsonContent(String json) {
        mJson = json;
    }

    public String getJson() {
        return mJson;
    }
}

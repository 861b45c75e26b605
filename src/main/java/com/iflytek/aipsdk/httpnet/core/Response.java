package com.iflytek.aipsdk.httpnet.core;

/**
 * A reply: its status code and body text.
 */
public class Response {
    private final int mCode;
    private final String mBody;

    public Response(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public int getCode() {
        return mCode;
    }

    public String getBody() {
        return mBody;
    }
}

/*
 * Immutable description of one HTTP request, made through Builder: url, method, optional JSON
 * content and timeout. HttpNetClient.newCall reads these fields to configure the OkHttp call and
 * applies the timeout to connect, read and write alike.
 */
package com.iflytek.aipsdk.httpnet.builder;

import com.iflytek.aipsdk.httpnet.core.io.JsonContent;

/**
 * One HTTP request: url, method, JSON body and its timeout in ms (13000 when not above 0).
 */
public class Request {
    private final String mUrl;
    private final String mMethod;
    private final JsonContent mContent;
    private final int mTimeout;

    private Request(Builder builder) {
        mUrl = builder.url;
        mMethod = builder.method;
        mContent = builder.content;
        // Zero or a negative value becomes 13000 ms; a Builder on which timeout was never called
        // holds 0 and so also gets 13000.
        mTimeout = builder.timeout > 0 ? builder.timeout : 13000;
    }

    public String url() {
        return mUrl;
    }

    public String method() {
        return mMethod;
    }

    public JsonContent content() {
        return mContent;
    }

    public int timeout() {
        return mTimeout;
    }

    public static class Builder {
        private String url;
        /**
         * A request is GET unless method is called.
         */
        private String method = "GET";
        private JsonContent content;
        private int timeout;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder content(JsonContent content) {
            this.content = content;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * The new Request copies the builder's fields as they are now; later changes to the
         * builder do not reach it.
         */
        public Request build() {
            return new Request(this);
        }
    }
}

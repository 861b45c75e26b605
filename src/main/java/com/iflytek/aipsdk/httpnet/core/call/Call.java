/*
 * Adapts one OkHttp call to the SDK's Response and Callback types. It reads the whole body into a
 * string and closes the OkHttp response on every path.
 */
package com.iflytek.aipsdk.httpnet.core.call;

import com.iflytek.aipsdk.httpnet.core.Response;

import java.io.IOException;

/**
 * One request, run once: synchronously by execute(), or on the client's threads by
 * execute(Callback).
 */
public class Call {
    private final okhttp3.Call mCall;

    public Call(okhttp3.Call call) {
        mCall = call;
    }

    public Response execute() throws IOException {
        okhttp3.Response response = mCall.execute();
        try {
            // string() reads the entire body into memory; a missing body gives null body text.
            return new Response(response.code(), response.body() == null ? null : response.body().string());
        } finally {
            response.close();
        }
    }

    /**
     * OkHttp runs the callbacks below on its dispatcher threads, not on the caller's.
     */
    public void execute(final Callback callback) {
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                Response reply;
                try {
                    reply = new Response(response.code(), response.body() == null ? null : response.body().string());
                } catch (IOException e) {
                    // A failure while reading the body goes to onFailure, so each call reaches
                    // exactly one of onFailure or onResponse.
                    callback.onFailure(e);
                    return;
                } finally {
                    response.close();
                }
                // onResponse is called after the response is closed and outside the try, so an
                // exception thrown by the callback is not taken as a read failure.
                callback.onResponse(reply);
            }
        });
    }
}

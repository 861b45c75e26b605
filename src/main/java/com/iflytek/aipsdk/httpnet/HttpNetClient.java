/*
 * Wraps one shared OkHttpClient. newCall derives a client from it with the request's timeout for
 * connect, read and write. It then builds an OkHttp request with an optional JSON body and wraps
 * it in the SDK's Call. Clients made by OkHttp's newBuilder share the parent's dispatcher, so the
 * Dispatcher view counts and cancels calls made through every derived client.
 */
package com.iflytek.aipsdk.httpnet;

import com.iflytek.aipsdk.httpnet.builder.Request;
import com.iflytek.aipsdk.httpnet.core.call.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * The SDK's HTTP client, handed on to OkHttp; each request gets its own timeout.
 */
public class HttpNetClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient mClient = new OkHttpClient();
    private final Dispatcher mDispatcher = new Dispatcher();

    public Call newCall(Request request) {
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(request.timeout(), TimeUnit.MILLISECONDS)
                .readTimeout(request.timeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(request.timeout(), TimeUnit.MILLISECONDS)
                .build();
        // A request without content is sent with no body; otherwise the JSON text goes out as
        // UTF-8 application/json.
        RequestBody body = request.content() == null ? null
                : RequestBody.create(JSON, request.content().getJson());
        return new Call(client.newCall(new okhttp3.Request.Builder().url(request.url())
                .method(request.method(), body).build()));
    }

    public Dispatcher dispatcher() {
        return mDispatcher;
    }

    /** The client's queue of asynchronous calls. */
    public class Dispatcher {

        public int getRequestSize() {
            // Queued plus running calls, e.g. 2 waiting and 3 in flight gives 5.
            return mClient.dispatcher().queuedCallsCount() + mClient.dispatcher().runningCallsCount();
        }

        /** Cancels every call; returns, for each call that had not started, a runnable that runs it anew. */
        public List<Runnable> cancelAll() {
            List<Runnable> notStarted = new ArrayList<Runnable>();
            // Only calls still waiting in the queue are collected; calls already running are just
            // cancelled below.
            for (final okhttp3.Call call : mClient.dispatcher().queuedCalls()) {
                notStarted.add(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A cancelled OkHttp call cannot run again, so a clone is made; it
                            // runs synchronously on whichever thread calls run(), and its response
                            // is closed and any IOException dropped, so the reply is not kept.
                            call.clone().execute().close();
                        } catch (java.io.IOException ignored) {
                        }
                    }
                });
            }
            // Cancels the queued and the running calls alike, after the queued ones have been
            // captured above.
            mClient.dispatcher().cancelAll();
            return notStarted;
        }
    }
}

package com.iflytek.aipsdk.httpnet.core.call;

import com.iflytek.aipsdk.httpnet.core.Response;

/**
 * Outcome of an asynchronous call, on the client's worker thread.
 */
public interface Callback {
    void onResponse(Response response);

    void onFailure(Exception e);
}

/*
 * post and get each come in a plain and a Sync form, both reporting through the callback, while
 * pingGet and getString return their result directly.
 */
package com.yx.common.net.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * The HTTP transport UsdkHttpApi sends through.
 */
public interface IHttpRequest {
    void post(Context context, String target, Map<String, Object> params, IHttpRequestCallback callback);

    void postSync(Context context, String target, Map<String, Object> params, IHttpRequestCallback callback);

    void get(Context context, String target, IHttpRequestCallback callback);

    void getSync(Context context, String target, IHttpRequestCallback callback);

    boolean pingGet(Context context, String target);

    String getString(Context context, String target);
}

/*
 * Receives the outcome of one IHttpRequest call, either success or failure.
 */
package com.yx.common.net.interfaces;

public interface IHttpRequestCallback {
    void onSuccess(Object response);

    void onFailed(Object response);
}

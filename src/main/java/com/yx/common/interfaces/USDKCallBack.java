package com.yx.common.interfaces;

/**
 * Result of an SDK operation: a value on success, a reason on failure.
 */
public interface USDKCallBack {
    void onSuccess(Object result);

    void onFailed(Object result);
}

package com.yx.common.net.interfaces;

/**
 * Result of an SDK HTTP call: the body text on success, the reason on failure.
 */
public interface IUSDKHttpCallback {
    void onSuccess(Object result);

    void onFailed(Object result);
}

package com.yx.login;

/**
 * The host's login callback: told once when the TCP login succeeds or fails.
 */
public interface USDKIAppLoginCallback {
    void onSuccess(Object result);

    void onFailed(Object result);
}

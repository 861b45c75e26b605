package com.yx.login;

/**
 * Gets the code-login reply as JSON text, or "1" when the request failed.
 */
public interface USDKLoginCallBack {
    void loginResult(String result);
}

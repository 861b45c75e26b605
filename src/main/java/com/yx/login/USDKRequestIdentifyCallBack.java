package com.yx.login;

/**
 * Gets the SMS-code request reply as JSON text, or "1" when the request failed.
 */
public interface USDKRequestIdentifyCallBack {
    void identifyResult(String result);
}

package com.iflytek.aipsdk.authorize;

/**
 * Outcome of the licence check: 0 is authorized, any other code refused.
 */
public interface IAuthorizeLoginListener {
    void onLoginResult(int code);
}

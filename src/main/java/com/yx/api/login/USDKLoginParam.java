/*
 * Plain fields that loginUxinSDK passes to the token request.
 */
package com.yx.api.login;

public class USDKLoginParam {
    public String phone;
    public String accountId;
    public String nickname;
    public String imgurl;
}

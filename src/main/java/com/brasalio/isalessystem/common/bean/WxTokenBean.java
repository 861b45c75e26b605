package com.brasalio.isalessystem.common.bean;

/** WeChat's answer to a sign-in code: the access token and whose it is. */
public class WxTokenBean {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}

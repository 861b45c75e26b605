package com.brasalio.isalessystem.common.bean;

/** A WeChat user's profile, as WeChat's userinfo call answers it. */
public class WxUserBean {
    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}

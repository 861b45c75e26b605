package com.brasalio.isalessystem.common.api;

import com.brasalio.isalessystem.common.bean.WxTokenBean;
import com.brasalio.isalessystem.common.bean.WxUserBean;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * WeChat's sign-in API (base URL https://api.weixin.qq.com/sns/): a sign-in code for an access
 * token, then the token for the user's profile.
 */
public interface WeChatApi {

    @GET("oauth2/access_token")
    Observable<WxTokenBean> getAccessToken(@Query("appid") String appId, @Query("secret") String secret,
                                           @Query("grant_type") String grantType, @Query("code") String code);

    @GET("userinfo")
    Observable<WxUserBean> getUserInfo(@Query("access_token") String accessToken, @Query("openid") String openId);
}

package com.brasalio.isalessystem.common.api;

import com.brasalio.isalessystem.common.bean.BaseBean;
import com.brasalio.isalessystem.common.bean.JPushTag;
import com.brasalio.isalessystem.module.me.bean.TencentCloudParams;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The backend's calls (Retrofit, RxJava 1). Each part of the app adds the calls it makes.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("logout")
    Observable<BaseBean> logout(@Field("staffBuilder") String staffBuilder, @Header("token") String token);

    @POST("getJPushTags")
    Observable<JPushTag> getJPushTags(@Header("token") String token);

    /** Binds a WeChat account (unionId, openId, wxHead, nikeName) to the user staffNumber. */
    @POST("bindWx")
    Observable<BaseBean<Object>> bindWx(@Body Map<String, String> body, @Header("token") String token);

    @FormUrlEncoded
    @POST("requestCloudParams")
    Observable<TencentCloudParams> requestCloudParams(@FieldMap Map<String, String> params, @Header("token") String token);
}

package com.brasalio.isalessystem.common.api;

import com.brasalio.isalessystem.common.bean.BaseBean;
import com.brasalio.isalessystem.common.bean.IpCallSaveCusMark;
import com.brasalio.isalessystem.common.bean.JPushTag;
import com.brasalio.isalessystem.common.bean.PersonInfo;
import com.brasalio.isalessystem.common.bean.SeedId;
import com.brasalio.isalessystem.module.main.bean.BusinessHot;
import com.brasalio.isalessystem.module.main.businessplan.bean.AnnuityB;
import com.brasalio.isalessystem.module.main.businessplan.bean.BookHotTypeBean;
import com.brasalio.isalessystem.module.main.businessplan.bean.BookTypeBean;
import com.brasalio.isalessystem.module.main.businessplan.bean.MainPlanBookList;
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

    // plan books and hot products (AddPlanActivity, SearchActivity)
    @FormUrlEncoded
    @POST("getSeedId")
    Observable<SeedId> getSeedId(@Field("staffBuilder") String staffBuilder, @Field("riskCode") String riskCode, @Header("token") String token);

    @FormUrlEncoded
    @POST("getHotProductTypes")
    Observable<BookHotTypeBean> getHotProductTypes(@Field("channel") String channel, @Field("type") String type, @Header("token") String token);

    @FormUrlEncoded
    @POST("getHotProducts")
    Observable<AnnuityB> getHotProducts(@Field("typeId") String typeId, @Header("token") String token, @Field("channel") String channel, @Field("page") String page);

    @FormUrlEncoded
    @POST("getHotSearch")
    Observable<BusinessHot> getHotSearch(@Field("pageNum") int pageNum, @Field("pageSize") int pageSize, @Field("channel") String channel, @Header("token") String token);

    // the plan-book server's calls: data is the JSON request encoded by ByteEncoder
    @FormUrlEncoded
    @POST("planbook/types")
    Observable<BookTypeBean> getPlanBookTypes(@Field("data") String data);

    @FormUrlEncoded
    @POST("planbook/list")
    Observable<MainPlanBookList> getPlanBookList(@Field("data") String data);

    @FormUrlEncoded
    @POST("planbook/search")
    Observable<MainPlanBookList> searchPlanBooks(@Field("data") String data);

    /** Signs in again with a stored token (params: deviceName, deviceType, imei); answers a fresh token. */
    @FormUrlEncoded
    @POST("user/autoLogin")
    Observable<PersonInfo> autoLogin(@FieldMap Map<String, String> params, @Header("token") String token);

    /** Saves a call record of a customer: its result or the progress marked after it; the phones come RSA-encrypted. */
    @FormUrlEncoded
    @POST("saveCusMark")
    Observable<IpCallSaveCusMark> saveCusMark(@Field("staffNumber") String staffNumber, @Field("customerId") String customerId,
            @Field("markText") String markText, @Field("type") String type, @Field("isAnswer") String isAnswer,
            @Field("callTime") String callTime, @Field("orgCode") String orgCode, @Field("staffName") String staffName,
            @Field("cusName") String cusName, @Field("mainPhone") String mainPhone, @Field("cusPhone") String cusPhone,
            @Field("callState") String callState, @Field("startTime") String startTime, @Field("endTime") String endTime,
            @Field("lastTime") String lastTime, @Field("notes") String notes, @Header("token") String token);
}

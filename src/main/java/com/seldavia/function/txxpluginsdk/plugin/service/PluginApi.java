package com.seldavia.function.txxpluginsdk.plugin.service;

import com.seldavia.function.txxpluginsdk.plugin.bean.PublicResponseEntity;
import com.seldavia.function.txxpluginsdk.plugin.bean.RemotePluginBean;
import com.seldavia.function.txxpluginsdk.plugin.bean.RemotePluginInfo;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/** The plugin server's calls. */
public interface PluginApi {

    /** The plugins the server holds for this app key and app version. */
    @GET("plugin/list")
    Observable<PublicResponseEntity<RemotePluginInfo<List<RemotePluginBean>>>> getRemotePluginInfoBean(
            @Query("token") String token, @Query("appKey") String appKey, @Query("appVersionName") String appVersionName);

    /** A plugin's file, from the address its list entry gives. */
    @Streaming
    @GET
    Call<ResponseBody> downLoadPlugin(@Url String url);
}

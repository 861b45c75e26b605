/*
 * Fetches the app's base brand info over HTTP on a background task and stores the raw JSON in the
 * user session when it parses as successful. syncBrandInfo wraps fetchBrandInfo with a callback
 * that only logs, and on both success and failure it hands off to
 * BrandRecordSync.startBrandRecordSync. fetchBrandInfo reports through an optional USDKCallBack.
 */
package com.yx.common.biz;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.bean.BrandInfoBean;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class BrandInfoSync {
    private static final String logTag=USDKCallClient.TAG_USDK;

    /**
     * Calls the contact sync on both outcomes, so a failed brand info fetch does not block the
     * contact sync.
     */
    public static void syncBrandInfo(final Context context){
        fetchBrandInfo(context, new USDKCallBack() {
            @Override
            public void onSuccess(Object result) {
                Logger.infoWithTag(logTag, "品牌信息业务处理成功 ");
                BrandRecordSync.startBrandRecordSync(context);
            }

            @Override
            public void onFailed(Object result) {
                Logger.infoWithTag(logTag, "品牌信息业务处理失败 resule="+result);
                BrandRecordSync.startBrandRecordSync(context);
            }
        });
    }

    /**
     * Returns at once: the work runs on BackgroundTaskRunner and the result arrives only through
     * the HTTP callback, so the session is not yet updated when this method returns. callBack may
     * be null.
     */
    public static void fetchBrandInfo(final Context context, final USDKCallBack callBack){
        BackgroundTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Logger.infoWithTag(logTag,"开始品牌信息业务处");
                UsdkHttpApi.queryAppBaseInfo(context, new IUSDKHttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // A result that is not a String throws ClassCastException here, which
                            // the catch below turns into onFailed.
                            String json= (String) result;
                            if(TextUtils.isEmpty(json)&&callBack!=null){
                                callBack.onFailed(result);
                                return;
                            }
                            // With a non-null callback, a null or unsuccessful bean returns before
                            // setBrandInfo, so the previously stored JSON is left unchanged.
                            BrandInfoBean bean=BrandInfoBean.parse(json);
                            // 没有回调时仍然保存结果
                            if(bean==null||!bean.isSuccess()){
                                if(callBack!=null){
                                    callBack.onFailed(result);
                                    return;
                                }
                            }
                            Logger.infoWithTag(logTag,"品牌业务处 bean="+bean);
                            // Stores the raw response text rather than the bean, so readers of the
                            // session must parse it again.
                            UserSession.setBrandInfo(context,json);
                            if(callBack!=null){
                                callBack.onSuccess(result);
                            }

                        }catch (Exception e){
                            Logger.error(logTag,"品牌业务处理异常 e="+e.getLocalizedMessage());
                            if(callBack!=null){
                                callBack.onFailed(result);
                            }
                        }

                    }

                    @Override
                    public void onFailed(Object result) {
                        // json stays null when the failure result is not a String, so onFailed
                        // then receives null instead of the original object.
                        String json=null;
                        try {
                            json= (String) result;
                            Logger.error(logTag,"品牌业务处失败 json="+json);
                        }catch (Exception e){
                            Logger.error(logTag,"品牌业务处理异常 e="+e.getLocalizedMessage());
                        }

                        if(callBack!=null){
                            callBack.onFailed(json);
                        }
                    }
                });
            }
        });
    }
}

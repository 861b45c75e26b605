/*
 * Asks the server for backup hosts and, when the response lists any, replaces the host list that
 * UsdkHttpApi uses for later requests.
 */
package com.yx.common.biz;

import android.content.Context;

import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.bean.result.USDKPreventForceOutBean;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class PreventForceOutChecker{
     protected static final String logPrefix="BIZ_PFO ";
     protected static final String logTag=USDKCallClient.TAG_USDK;


   public static void checkPreventForceOut(final Context context,final USDKCallBack callback){

       UsdkHttpApi.requestBakHost(context, new IUSDKHttpCallback() {
           @Override
           public void onSuccess(Object result) {
               // A null success result is ignored, so the current host list stays in place.
               if (result != null) {
                   String json = (String) result;
                   USDKPreventForceOutBean bean = USDKPreventForceOutBean.getUSDKPreventForceOutBean(json);
                   // A response without hosts returns early, so it never replaces the existing
                   // list.
                   if(!bean.hasHosts()){
                       return;
                   }
                   UsdkHttpApi.setHostList(bean.getHttpserver());
                   // Reads the list back from UsdkHttpApi, so the log shows what was actually
                   // stored.
                   Logger.infoWithTag(logTag, logPrefix + "Httpserver = " + UsdkHttpApi.getHostList());
               }
           }

           @Override
           public void onFailed(Object result) {
               // A failure is only logged, and the host list stays as it was.
               Logger.infoWithTag(logTag,logPrefix+"result="+result);
           }
       });


   }

}

/*
 * Gets a session token and uid by registering the phone and account with the server and stores
 * them in UserSession. It then either launches the call service or asks the running connection
 * service to reconnect with the new token. requestTcpAccessToken is the login path and ends in
 * CallLauncher.launch. refreshTokenAndUpdate reuses the phone and account id saved by an earlier
 * login and ends in updateToken on the main thread. Each failure path, whether an HTTP error, an
 * unsuccessful response, a missing token or uid, or an exception, calls UserSession.onLoginFailed.
 */
package com.yx.common.biz;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.bean.result.ResultGetTokenBean;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.prefs.CallLauncher;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONObject;

public class TokenRefresher {

    /**
     * The token argument is treated as the account id: on success it is saved with setAccountId,
     * while the token from the response becomes the ssid.
     */
    public static void requestTcpAccessToken(final Context context,final String phone, final String token,String nickName,String avatarUrl){
        UsdkHttpApi.getInstance().registerWithProfile(context, phone, token,nickName,avatarUrl, new IUSDKHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                final String json = (String) result;
                try {
                    Logger.infoWithTag(USDKCallClient.TAG_USDK, "BIZ_ACCESS_TCP" + "json received");
                    JSONObject jsonObj = new JSONObject(json);
                    ResultGetTokenBean bean = new ResultGetTokenBean(jsonObj);
                    if (!bean.isSuccess()) {
                        UserSession.getInstance().onLoginFailed(bean.getMsg());
                    } else {
                        final String mToken = bean.getInfo().getToken();
                        final String mUid = bean.getInfo().getUid();

                        // Token and uid must both be non-empty; otherwise the raw response is
                        // reported as the login failure.
                        if (!TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(mUid)) {

                            // All four values are stored before CallLauncher.launch, so they are
                            // already in the session when the launch starts.
                            UserSession.getInstance().setCallerPhone(context, phone);
                            UserSession.getInstance().setSsid(context, mToken);
                            UserSession.getInstance().setUid(context, mUid);
                            UserSession.getInstance().setAccountId(context,token);

                            // The values are masked in the logs.
                            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BIZ_ACCESS_TCP" + "phone =***");
                            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BIZ_ACCESS_TCP" + "token =***");
                            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BIZ_ACCESS_TCP" + "uid =***");
                            Logger.infoWithTag(USDKCallClient.TAG_USDK, "BIZ_ACCESS_TCP" + "accountId =***");

                            CallLauncher.launch(context);
                        } else {
                            UserSession.getInstance().onLoginFailed(result);
                        }
                    }
                } catch (Exception e) {
                    // JSON parse errors, a result that is not a String and a missing info object
                    // all end here as a login failure.
                    UserSession.getInstance().onLoginFailed(e.toString());
                }
            }

            @Override
            public void onFailed(Object result) {
                Logger.info("BodyStringP25 onFailed result=" + result);
                UserSession.getInstance().onLoginFailed(result);
            }
        });

    }

    /**
     * Stores the new ssid first and then starts the connection service. The ssid is therefore
     * already updated when the service receives the reconnect request.
     */
    public static void updateToken(Context context,String token){
        try {
            Logger.debug(USDKCallClient.TAG_USDK, " 更新 token");
            UserSession.getInstance().setSsid(context,token);
            Intent intent = new Intent();
            intent.setAction("action.com.yx.callsdk.connectservice");
            // 标识该请求属于重新请求流程
            intent.putExtra("RECONNECT_ACTION_KEY", "action.com.yx.connection.rerequest");
            // setPackage limits the action-based intent to this app's own package.
            intent.setPackage(context.getPackageName());
            // startService can throw, for example when a background start is not allowed. The
            // catch only prints the stack trace.
            context.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Needs an earlier login. If either the saved account id or the saved phone is empty, it
     * returns without a request and without reporting a failure.
     */
    public static void refreshTokenAndUpdate(final Context context){
        final String accountId=UserSession.getInstance().getAccountId(context);
        final String phone=UserSession.getInstance().getCallerPhone(context);
        if(TextUtils.isEmpty(accountId)||TextUtils.isEmpty(phone)){
            return;
        }
        // Sends an empty nickname and avatar on refresh.
        UsdkHttpApi.getInstance().registerWithProfile(context, phone, accountId,"","", new IUSDKHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.info("BodyStringP25"+" getTokenAndUpdateToken onSuccess");

                final String json = (String) result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    ResultGetTokenBean bean = new ResultGetTokenBean(jsonObj);
                    if (!bean.isSuccess()) {
                        UserSession.getInstance().onLoginFailed(bean.getMsg());
                    } else {
                        final  String mToken = bean.getInfo().getToken();
                        final  String mUid = bean.getInfo().getUid();

                        if (!TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(mUid)) {

                            UserSession.getInstance().setCallerPhone(context,phone);
                            UserSession.getInstance().setSsid(context,mToken);
                            UserSession.getInstance().setUid(context,mUid);
                            UserSession.getInstance().setAccountId(context,accountId);

                            // runInMainThread moves the service start out of the HTTP callback and
                            // onto the main thread.
                            USDKCallClient.getInstance().runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateToken(context,mToken);
                                }
                            });

                        } else {
                            UserSession.getInstance().onLoginFailed(result);
                        }
                    }
                } catch (Exception e) {
                    UserSession.getInstance().onLoginFailed(e.toString());
                }
            }

            @Override
            public void onFailed(Object result) {
                Logger.info("getTokenAndUpdateToken onFailed result=" + result);
                // A failed refresh is reported the same way as a failed login.
                UserSession.getInstance().onLoginFailed(result);
            }
        });
    }

}

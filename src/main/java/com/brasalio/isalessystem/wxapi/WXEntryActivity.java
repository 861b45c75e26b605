/*
 * Receives WeChat SDK callbacks for share and login requests and turns each result into a report,
 * a dialog or a login flow. The SDK API object created in onCreate parses each incoming intent,
 * from onCreate or onNewIntent, and calls back onResp. Denials, cancellations and share results go
 * to WeChatResultReporter. A successful login chains three network steps: the auth code is
 * exchanged for an access token, the token and openid fetch the user profile, and bindWx sends the
 * profile to the backend. Responses are observed on the main thread, where the activity either
 * finishes or opens the main plugin.
 */
package com.brasalio.isalessystem.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;
import com.seldavia.function.txxpluginsdk.user.TXXUserDBHelper;
import com.seldavia.function.txxpluginsdk.user.bean.TXXUser;
import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.api.WeChatApi;
import com.brasalio.isalessystem.common.api.ApiClient;
import com.brasalio.isalessystem.common.bean.BaseBean;
import com.brasalio.isalessystem.common.bean.WxTokenBean;
import com.brasalio.isalessystem.common.bean.WxUserBean;
import com.brasalio.isalessystem.common.utils.MyDialog;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate before the first intent is handled; handleIntent depends on it being
     * set.
     */
    IWXAPI wxApi;
    /**
     * Built in onCreate and shown only to report a failed share; its confirm button closes the
     * activity.
     */
    private MyDialog loadingDialog;

    /**
     * The SDK reads the WeChat payload carried by the intent and calls onReq or onResp on this
     * activity.
     */
    private void handleIntent(Intent intent) {
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_bg2);
        if (wxApi == null) {
            // The false argument turns off the SDK's signature check.
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        }
        loadingDialog = new MyDialog(this);
        // Runs last because onResp may be called from here and uses both the API object and the
        // dialog.
        handleIntent(getIntent());

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest response instead of the one the
        // activity was created with.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }


    /**
     * Branches on the SDK error code: denial reports "-400", cancellation reports "-200", success
     * is split by request type, and any other code reports "-100" with the share-failed message.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                WeChatResultReporter.reportResult("-400", "用户拒绝授权");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                WeChatResultReporter.reportResult("-200", "用户取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // A successful share reports "0" and closes, while a successful login continues
                // into the token exchange below.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    WeChatResultReporter.reportResult("0", "分享成功");
                    finish();
                }
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    // The cast holds only because the type check confirmed a login response; this
                    // code is the one-time value the token endpoint exchanges.
                    String code = ((SendAuth.Resp) baseResp).code;
                    // Rebuilt on every login response and stored in the shared field, which
                    // fetchUserInfo replaces again; both builds use the same base URL, Gson
                    // conversion and RxJava call adapter.
                    retrofit = new Retrofit.Builder()
                            .baseUrl("https://api.weixin.qq.com/sns/")
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .build();
                    // The code is sent with the "authorization_code" grant type. Network work runs
                    // on the io scheduler and results arrive on the main thread, so the callbacks
                    // can call finish and start activities directly.
                    retrofit.create(WeChatApi.class)
                            .getAccessToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", "authorization_code", code)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<WxTokenBean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed token request only logs the message and closes; no
                                    // result is reported to any plugin.
                                    MyLog.wtf("getAccessToken", "getAccessToken_error" + e.getMessage());
                                    finish();
                                }

                                @Override
                                public void onNext(WxTokenBean wxTokenBean) {
                                    onTokenReceived(wxTokenBean);
                                }

                                // The access token and openid from the token response go straight
                                // into the profile request.
                                public void onTokenReceived(WxTokenBean token) {
                                    fetchUserInfo(token.getAccess_token(), token.getOpenid());
                                }
                            });
                }
                break;
            default:
                // Only a failed share shows the dialog, and the activity stays open until its
                // confirm button dismisses the dialog and finishes.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    loadingDialog.showDialog(R.layout.dialog_verify);
                    ((TextView) loadingDialog.findViewById(R.id.tv_warn_msg)).setText("分享失败");
                    loadingDialog.findViewById(R.id.tv_warn_true).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadingDialog.dismiss();
                            finish();
                        }
                    });
                }
                // Sent for every error code not handled above, whatever the request type.
                WeChatResultReporter.reportResult("-100", "分享失败");
                // Non-share failures have no dialog to wait for, so they close at once.
                if (baseResp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    finish();
                }
                break;
        }
    }

    /**
     * Shared by onResp and fetchUserInfo; each call replaces the previous instance.
     */
    Retrofit retrofit;

    /**
     * Second login step: requests the WeChat profile, then binds it, and either opens the main
     * plugin or closes.
     */
    private void fetchUserInfo(String accessToken, String openId) {

        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.weixin.qq.com/sns/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        retrofit.create(WeChatApi.class)
                .getUserInfo(accessToken, openId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WxUserBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.wtf("getUserInfo", "getUserInfo_error" + e.getMessage());
                        finish();
                    }

                    @Override
                    public void onNext(WxUserBean wxUserBean) {
                        onUserInfoReceived(wxUserBean);
                    }

                    public void onUserInfoReceived(WxUserBean user) {
                        MyLog.wtf("uninoId",user.getUnionid());
                        // bindWx only starts its request; the code below runs without waiting for
                        // the binding result.
                        bindWx(user.getOpenid(), user.getHeadimgurl(), user.getUnionid(), user.getNickname());
                        // When App.isMainStarted is false, the main plugin's MainActivity is
                        // opened through RePlugin and this activity is not finished here;
                        // otherwise it simply closes.
                        if (!App.isMainStarted) {
                            //打开插件
                            Intent intent = RePlugin.createIntent("app.main", "com.symerio.app.main.MainActivity");
                            RePlugin.startActivity(WXEntryActivity.this, intent);
                        }else {
                            finish();
                        }
                    }
                });
    }

    /**
     * Sends the WeChat identity and profile to the backend through ApiClient, with
     * App.userKeyPrefix as staffNumber. Its outcome updates only the local user cache and the main
     * plugin, never this activity's lifecycle.
     */
    private void bindWx(String openId, String headUrl, String unionId, String nickName) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("unionId", unionId);
        bodyMap.put("openId", openId);
        bodyMap.put("staffNumber", App.userKeyPrefix);
        bodyMap.put("wxHead", headUrl);
        bodyMap.put("nikeName", nickName);
        ApiClient.subscribe(ApiClient.getService().bindWx(bodyMap, App.emptyText), new Subscriber<BaseBean<Object>>() {
            @Override
            public void onCompleted() {
                MyLog.wtf("bindWx","bindWx_completed");
            }

            @Override
            public void onError(Throwable e) {
                MyLog.wtf("bindWx","bindWx_error"+e.getMessage());
            }

            @Override
            public void onNext(BaseBean<Object> baseBean) {
                MyLog.wtf("bindWx","bindWx_next"+baseBean.getRspCode());
                // Only a rspCode of "0" counts as success; any other code, and any error, is just
                // logged.
                if ("0".equals(baseBean.getRspCode())) {
                    // Without a user key there is no cached user to update, so nothing further
                    // happens.
                    if (!TextUtils.isEmpty(App.userKeyPrefix)) {
                        //更新用户信息
                        TXXUser user = TXXUserDBHelper.getInstance(App.getAppContext()).getUserFromCache(App.userKeyPrefix);
                        TXXUserDBHelper userDb = TXXUserDBHelper.getInstance(App.getAppContext());
                        //更新信息
                        user.setIsBind("1");
                        user.setNickName(nickName);
                        user.setHeadUrl(headUrl);
                        //存入数据库
                        userDb.cacheUserInfo(user);
                        MyLog.wtf("bindWx","user.getBranchType() == "+userDb.getUserFromCache(App.userKeyPrefix).getBranchType());
                        MyLog.wtf("bindWx","bindWx_next"+baseBean.getInfo().toString());
                        // The main plugin is told by reflection, so its WXAuthorUtil needs a
                        // public static no-argument getInstance and a public no-argument bindWx.
                        // Reflection failures are printed and ignored.
                        try {
                            ClassLoader cl = RePlugin.fetchClassLoader("app.main");
                            // If the plugin's class loader is unavailable, the cache update above
                            // stays in place but the plugin is not told.
                            if (cl == null) {
                                return;
                            }
                            Class<?> authorClass = cl.loadClass("com.symerio.app.main.utils.WXAuthorUtil");
                            Method fetchMethod = authorClass.getMethod("getInstance");
                            Object object = fetchMethod.invoke(null);
                            Method bindWxMethod = authorClass.getMethod("bindWx");
                            bindWxMethod.invoke(object);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

}

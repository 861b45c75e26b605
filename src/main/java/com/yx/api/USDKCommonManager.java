/*
 * Static front for the SDK: each method checks its arguments, fills defaults and passes the call
 * on to UserSession, to USDKCallClient's dial manager, or to the token, user-info, TCP and log
 * helpers. The login methods put the session into account mode and store the caller's callback
 * before starting any work, so results arrive through that callback and not through the return
 * value. The dial methods replace a null parameter or callback with a default, except
 * dialPhoneByDialback, which requires both. The public int constants are mutable statics that copy
 * values from other classes when this class loads, and comparisons read their current values.
 */
package com.yx.api;

import android.content.Context;
import android.text.TextUtils;

import com.yx.api.dial.USDKIDialCustomizedCallbackDefaultImpl;
import com.yx.api.dial.USDKIDialParam;
import com.yx.api.dial.USDKIDialStateCallback;
import com.yx.api.dial.USDKIDialStateCallbackDefaultImpl;
import com.yx.api.interfaces.USDKCommonCallback;
import com.yx.api.login.USDKLoginParam;
import com.yx.common.biz.BrandRecordSync;
import com.yx.common.biz.TokenRefresher;
import com.yx.common.biz.UserInfoBiz;
import com.yx.common.prefs.CallLauncher;
import com.yx.common.prefs.UserSession;
import com.yx.common.SdkBuild;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.crm.USDKICrmNotice;
import com.yx.crm.CrmNoticeRegistry;
import com.yx.login.USDKIAppLoginCallback;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.USDKDialManagerDefault;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialbackCallback;
import com.yx.ytx.call.dial.interfaces.USDKOnDialEventCustomiedListener;
import com.yx.ytx.call.utils.usdk.Preconditions;

/**
 * <b>通用操作管理类</b>
 */
public class USDKCommonManager {
    /** <b>usdk模式 </b>: 短信验证码验证登录；
     * <p>调用{@link #startUSDK(Context, int)} 来设置该模式</p>
     * */
    public static int USDKMODE_MSG_IDENT = UserSession.MODE_DEFAULT;

    /**<b>usdk模式 </b> : 第三方应用提供的accountId验证登录 */
    public static int USDKMODE_ACCOUNT = UserSession.MODE_DIRECT;

    /**<b>呼叫类型</b> : OTT呼叫<br>
     */
    public static int DIALTYPE_OTT = USDKDialManagerDefault.OUT_CALL_TYPE_OTT;

    /**<b>呼叫类型</b> : 直拨 */
    public static int DIALTYPE_DIRECT = USDKDialManagerDefault.OUT_CALL_TYPE_DIRECT;

    /**<b>呼叫类型</b> : 回拨 */
    public static int DIALTYPE_BACK = USDKDialManagerDefault.OUT_CALL_TYPE_BACK;

    /**
     * <b>环境类型</b>
     */
    public static int DEBUG = 0;
    /**
     * These join DEBUG as environment values for build, which passes any int on to
     * SdkBuild.setBuildType without checking it against them.
     */
    public static int TEST = 1;
    public static int PUBLIC = 2;
    public static int RELEASE = 3;

    /**
     * The only type getManager recognises; any other value returns null.
     */
    public static int DIAL_MANAGER = 1;


    private static final String TAG = USDKCallClient.TAG_USDK;

    /**
     * Every member is static, so no instance is ever needed.
     */
    private USDKCommonManager() {}

    /**
     * Only a null context is rejected; the key and id are passed to registerUSDK in key-then-id
     * order, whether empty or not.
     */
    public static void registerApp(Context context,
                                   String appID,
                                   String appKey) {
        if (context == null) {
            throw new IllegalArgumentException("context can't not null");
        }
        if (!TextUtils.isEmpty(appKey)
            && TextUtils.isEmpty(appID)) {


        }
        USDKCallClient.registerUSDK(context, appKey, appID);
    }

    @Deprecated
    public static void setUsdkAppCallback(USDKCommonCallback usdkCommonCallback) {
        UserSession.getInstance().setAppCallback(usdkCommonCallback);
    }

    public static void setUSDKCrmNotice(USDKICrmNotice crmNotice) {
        CrmNoticeRegistry.getInstance().registerNotice(crmNotice);
    }

    /**
     * Any mode other than USDKMODE_ACCOUNT falls through to the message-ident mode, so for example
     * passing 7 sets USDKMODE_MSG_IDENT.
     */
    @Deprecated
    public static void startUSDK(Context context, int mode) {
        Logger.info("startUSDK ");
        if (context == null) {
            throw new IllegalArgumentException("context can't not null");
        }

        if (mode != USDKMODE_ACCOUNT && mode != USDKMODE_MSG_IDENT) {

        }

        if (mode == USDKMODE_ACCOUNT) {
            UserSession.getInstance().setMode(USDKMODE_ACCOUNT);
        } else {
            UserSession.getInstance().setMode(USDKMODE_MSG_IDENT);
        }
    }

    /**
     * An exception from the session lookup is swallowed and reported as not logged in.
     */
    @Deprecated
    public static boolean isUxinClientIsLogin(Context context) {
        boolean isLogined = false;
        try {
            isLogined = UserSession.getInstance().isLoggedIn();
        } catch (Exception e) {
        }
        return isLogined;
    }

    public static boolean isloginUxinSDK() {
        boolean isLogined = false;
        try {
            isLogined = UserSession.getInstance().isLoggedIn();
        } catch (Exception ex) {
        }
        return isLogined;
    }


    /**
     * Throws before building any intent if the session holds no credentials; otherwise it reads
     * the stored key and app id back and needs USDKApi.setLoginActivity to have run already.
     */
    public static void startLoginByUxinSDK(Context context,
                                           String calledPhone) throws Exception {
        if (!UserSession.getInstance().hasCredentials(context)) {
            throw new IllegalArgumentException("请先初始化SDK");
        }

        String key = UserSession.getInstance().getAppKey(context);
        String appID = UserSession.getInstance().getAppId(context);

        USDKApi.getInstance()
            .startLoginActivity(context, "", key, appID, calledPhone);
    }

    /**
     * Session fields are written before CallLauncher.launch, so the launched flow sees the mode,
     * phone, token and callback.
     */
    @Deprecated
    public static boolean loginUxinSDK(Context context,
                                       String token,
                                       String callerPhone,
                                       USDKIAppLoginCallback usdkiAppLoginCallback) {
        if (context == null) {
            Preconditions.throwIllegal("context is null");
        }
        if (TextUtils.isEmpty(token)) {
            Preconditions.throwIllegal("token is null");
        }

        // This stays true unless a step throws, so true only means the launch was started, not
        // that login completed.
        boolean isSucc = true;
        try {

            UserSession.getInstance().setMode(USDKMODE_ACCOUNT);
            UserSession.getInstance().setCallerPhone(context, callerPhone);
            UserSession.getInstance().setSsid(context, token);
            UserSession.getInstance().setLoginCallback(usdkiAppLoginCallback);
            CallLauncher.launch(context);
        } catch (Exception e) {
            isSucc = false;
            Logger.error(TAG, "loginUxinSDK error = " + e.getMessage());
        }
        return isSucc;
    }

    /**
     * The callback is stored before the token request starts, so it is already in place when a
     * result arrives.
     */
    public static boolean loginUxinSDK(Context context,
                                       USDKLoginParam loginParam,
                                       USDKIAppLoginCallback usdkiAppLoginCallback) {
        if (context == null || loginParam == null) {
            Preconditions.throwIllegal("context or loginParam is null");
        }

        boolean isSucc = true;
        try {
            String phone = loginParam.phone;
            String accountId = loginParam.accountId;
            String nickname = loginParam.nickname;
            String imgurl = loginParam.imgurl;
            UserSession.getInstance().setMode(USDKMODE_ACCOUNT);
            UserSession.getInstance().setLoginCallback(usdkiAppLoginCallback);
            TokenRefresher.requestTcpAccessToken(context, phone, accountId, nickname, imgurl);
        } catch (Exception e) {
            isSucc = false;
            Logger.error(TAG, "loginUxinSDK error = " + e.getMessage());
            UserSession.getInstance().onLoginFailed(e.getMessage());

        }
        return isSucc;
    }

    /**
     * Passes accountId and nickName with a null image to UserInfoBiz; the result is delivered to
     * delegateCallBack.
     */
    public static void updateUserInfo(Context context, String phone, String accountId, String nickName, USDKCallBack delegateCallBack) {
        if (context == null) {
            Preconditions.throwIllegal("context is null");
        }

        UserInfoBiz.updateUserInfo(context,accountId,nickName,null,delegateCallBack);
    }

    /**
     * Session logout runs before the TCP reset; if logout throws, the reset is skipped, and the
     * method still returns true.
     */
    public static boolean logoutUxinSDK(Context context) {
        try {
            UserSession.getInstance().logout(context);
            TcpManager.getInstance().resetConnection(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Wraps the number in a new parameter object and passes a null callback, which the overload
     * below replaces with the default.
     */
    @Deprecated
    public static void dialPhoneByUxinSDK(final Context context, String calledPhone) {
        USDKIDialParam dialParamI = new USDKIDialParam();
        dialParamI.setCalledPhone(calledPhone);
        dialPhoneByUxinSDK(context, dialParamI, null);
    }

    /**
     * Null arguments are replaced here, so dialByDefault never receives a null parameter or
     * callback.
     */
    public static void dialPhoneByUxinSDK(Context context, USDKIDialParam dialParam, USDKIDialStateCallback callback) {
        if (context == null) {
            Preconditions.throwIllegal("context is null");
        }
        if (dialParam == null) {
            dialParam = new USDKIDialParam();
        }

        if (callback == null) {
            callback = new USDKIDialStateCallbackDefaultImpl();
        }


        USDKCallClient.getInstance().dialManager().dialByDefault(context, dialParam, callback);
    }
    /**
     * A null callback becomes USDKIDialCustomizedCallbackDefaultImpl, which only writes the
     * outcome to the log.
     */
    public static void dialPhoneByCustomized(Context context, USDKIDialParam param, USDKDialCustomizedCallback callback) {
        if (context == null) {
            Preconditions.throwIllegal("context is null");
        }

        if (param == null) {
            param = new USDKIDialParam();
        }

        if (callback == null) {
            callback = new USDKIDialCustomizedCallbackDefaultImpl();
        }

        USDKCallClient.getInstance().dialManager().dialByCustomized(context, param, callback);
    }
    /**
     * Unlike the other dial methods, a null param or callback is not replaced but goes to
     * Preconditions.throwIllegal.
     */
    public static void dialPhoneByDialback(Context context, USDKIDialParam param, USDKDialbackCallback callback) {

        if (context == null) {
            Preconditions.throwIllegal("context is null");
        }

        if (param == null) {
            Preconditions.throwIllegal("param is null");
        }

        if (callback == null) {
            Preconditions.throwIllegal("callback is null");
        }


        // An empty number is reported through callback.onFail with code 102, and dialByDialback is
        // not called.
        if (TextUtils.isEmpty(param.calledPhone)) {
            callback.onFail(102, "calledPhone is error");
        } else {
            USDKCallClient.getInstance().dialManager().dialByDialback(context, param, callback);
        }
    }

    @Deprecated
    public static void updateToken(Context context, String token) {
        TokenRefresher.updateToken(context, token);
    }

    public static void isShowUSDKLog(boolean isShow) {
        Logger.setShowLog(isShow);
    }

    public static String getUSDKVersion() {
        return USDKCallClient.UXIN_SDK_VERSION;
    }

    public static void build(int buildType) {
        SdkBuild.setBuildType(buildType);
    }

    public static void handleBrandContacts(Context context, USDKCallBack usdkCallBack) {
        BrandRecordSync.syncBrandRecords(context, usdkCallBack);
    }

    public static void setDefaultCallingUIEnable(boolean enable) {
        USDKCallClient.getInstance().dialManager().setDefaultCallingUIEnable(enable);
    }

    public static boolean getDefaultCallingUIEnable() {
        return USDKCallClient.getInstance().dialManager().getDefaultCallingUIEnable();
    }

    /**
     * Returns Object, so callers must cast; only DIAL_MANAGER (1) gives the dial manager.
     */
    public static Object getManager(int type) {
        if(type == USDKCommonManager.DIAL_MANAGER) {
            return USDKCallClient.getInstance().dialManager();
        } else {
            return null;
        }
    }

    public static void registerDialEventCustomiedListener(USDKOnDialEventCustomiedListener listener) {
        USDKCallClient.getInstance().dialManager().registerOnDialEventCustomiedListener(listener);
    }

    /**
     * Both getters read from UserSession using the given context.
     */
    public static String getCallerPhone(Context context){
        return UserSession.getInstance().getCallerPhone(context);
    }

    public static String getAccountId(Context context) {
        return UserSession.getInstance().getAccountId(context);
    }
}

package com.brasalio.isalessystem;

import android.app.Application;
import android.content.Context;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.brasalio.isalessystem.common.receiver.NetWorkChangedReceiver;
import com.brasalio.isalessystem.common.bean.PersonInfo;
import com.brasalio.isalessystem.common.utils.voicesynthesis.SynthesisUtils;
import com.qihoo360.replugin.RePlugin;
import com.seldavia.function.txxpluginsdk.plugin.TXXPluginManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.yx.api.USDKCommonManager;
import com.yx.common.net.api.UsdkHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The host application: holds the signed-in state that the screens and plugins share, and sets up
 * the SDKs that nothing else starts.
 */
public class App extends Application {

    private static App instance;

    /** True for channel "1" users (set by the auto-login). */
    public static boolean flagE;
    /** The current session token. */
    public static String emptyText = "";
    /** channel_orgCode_staffNumber of the signed-in user. */
    public static String userKeyPrefix = "";
    public static boolean isXfAuthorized;
    /** Set by the main plugin while its main screen runs. */
    public static boolean isMainStarted;
    public static boolean isMain;
    /** The signed-in user, set by the auto-login. */
    public static PersonInfo.InfoBean currentUserInfo;
    /** An oauth id from a deep link, kept until the signed-in screens take it. */
    public static String pendingValue;
    /** The face liveness actions to ask for, set by the face menu. */
    public static List<LivenessTypeEnum> livenessTypes = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // connectivity broadcasts reach only receivers registered at run time (API 24+)
        registerReceiver(new NetWorkChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // speech SDK engine (com.iflytek.aipsdk): app id and server addresses
        com.iflytek.aipsdk.common.SpeechUtility.createUtility(this, getString(R.string.aip_engine_params));
        // calling SDK: registered with the app's id and key; its server address is its own cached
        // setting, given here until it has one; the environment is set once registration has run
        if (TextUtils.isEmpty(UsdkHttpApi.getBaseUrlCached(this))) {
            UsdkHttpApi.setBaseUrl(this, getString(R.string.uxin_sdk_host));
        }
        // where the SDK fetches its backup hosts from, and where it looks callers up in the CRM
        UsdkHttpApi.BAK_URL = getString(R.string.uxin_sdk_backup_hosts);
        UsdkHttpApi.crmUrl = getString(R.string.uxin_sdk_crm_url);
        USDKCommonManager.registerApp(this, getString(R.string.uxin_sdk_app_id), getString(R.string.uxin_sdk_app_key));
        USDKCommonManager.build(getResources().getInteger(R.integer.uxin_sdk_build));
        TXXPluginManager.getInstance().init(this, System.getProperty("isales.plugin.url", getString(R.string.plugin_server_url)),
                getString(R.string.plugin_app_key));
        SynthesisUtils.initEngine(this);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** A deep-linked module opens straight away only while the main plugin already runs. */
    public static boolean isFlagR() {
        return isMainStarted;
    }

    public static void setPendingValue(String value) {
        pendingValue = value;
    }

    /** Ends the session and opens the login screen. */
    public void logout() {
        endSession("app.login", "com.symerio.app.login.commom.module.LoginActivity");
    }

    /** Ends the session and opens the freshman login screen. */
    public void logoutToFreshman() {
        endSession("app.freshman", "com.symerio.app.freshman.commom.ui.FreshmanLoginActivity");
    }

    private void endSession(String plugin, String screen) {
        emptyText = "";
        isMainStarted = false;
        RePlugin.startActivity(this, RePlugin.createIntent(plugin, screen)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}

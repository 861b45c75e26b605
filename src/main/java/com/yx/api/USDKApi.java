/*
 * Keeps the host app's activity class names and extra bundles in one process-wide instance, and
 * builds explicit intents from them. The set methods must run before the matching start method,
 * because each start method uses the stored class name as it is and targets it inside the caller's
 * own package. The out-call path merges the stored bundle with per-call values into a new bundle.
 * The in-call name and bundle are only stored here and read back through getters.
 */
package com.yx.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yx.ytx.call.dial.USDKDialParamI;

/**
 * The USDKApi provides some service
 */
public class USDKApi {
    /**
     * Class name of the host's incoming-call screen; it is kept only for getInCallActivity and is
     * not used to start anything here.
     */
    private String inCallActivity;
    private String outCallActivity;
    private String loginActivity;
    private Bundle inCallBundle;
    /**
     * Host extras that are merged into every out-call intent by startOutCallActivity.
     */
    private Bundle outCallBundle;

    /**
     * Holder idiom: the JVM loads this nested class on the first getInstance call, so the instance
     * is created lazily, exactly once, under class-initialisation locking.
     */
    private static class SingletonStaticInternalClass {
        private static final USDKApi instance = new USDKApi();
    }

    public static USDKApi getInstance() {
        return SingletonStaticInternalClass.instance;
    }

    /**
     * The name and the bundle are replaced together, so a null bundle here clears any bundle set
     * before.
     */
    public void setInCallActivity(String inCallActivity, Bundle bundle) {
        this.inCallActivity = inCallActivity;
        this.inCallBundle = bundle;
    }

    public String getInCallActivity() {
        return inCallActivity;
    }

    /**
     * Sets the target used by startOutCallActivity; if this has not been called, the intent has a
     * null class name.
     */
    public void setOutCallActivity(String outCallActivity, Bundle bundle) {
        this.outCallActivity = outCallActivity;
        this.outCallBundle = bundle;
    }

    public String getOutCallActivity() {
        return outCallActivity;
    }

    public void setLoginActivity(String loginClass) {
        this.loginActivity = loginClass;
    }

    public Bundle getInCallBundle() {
        return inCallBundle;
    }

    /**
     * Sets no FLAG_ACTIVITY_NEW_TASK, unlike the out-call path, so the context should be an
     * Activity; the key argument goes under the ..._THIRD_KEY_KEY extra and thirdKey under
     * ..._THIRD_NAME_KEY.
     */
    public void startLoginActivity(Context context, String thirdKey, String key, String appId, String calledPhone){
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), loginActivity);
        intent.putExtra("USDK_ACT_LOGIN_THIRD_KEY_KEY", key);
        intent.putExtra("USDK_ACT_LOGIN_THIRD_NAME_KEY", thirdKey);
        intent.putExtra("USDK_ACT_LOGIN_THIRD_NAME_APPID", appId);
        intent.putExtra("USDK_ACT_LOGIN_CALLED_PHONE_KEY", calledPhone);
        context.startActivity(intent);
    }

    public void startOutCallActivity(Context context, USDKDialParamI param) {
        Intent intent = new Intent();
        // A new bundle receives the stored entries, so the per-call keys added below never touch
        // outCallBundle itself.
        Bundle bundle = new Bundle();
        if (null != outCallBundle) {
            bundle.putAll(outCallBundle);
        }
        // NEW_TASK lets this start from a non-Activity context, such as an application or service
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(context.getPackageName(), outCallActivity);
        // The phone and nickname are written after the host entries, so they overwrite any host
        // entry with the same key.
        if (null != param) {
            String phone = param.getCalledPhone();
            String CalledNickName = param.getCalledNickName();

            bundle.putString("USDK_OUT_CALL_PHONE_NO_KEY", phone);
            bundle.putString("USDK_ACT_OUT_CALL_KEY_CALLEDNICKNAME", CalledNickName);
        }
        // The bundle is always attached, and it holds only the host's entries when param is null, so
        // the receiver always finds USDK_OUT_CALL_BUNDLE_KEY.
        intent.putExtra("USDK_OUT_CALL_BUNDLE_KEY", bundle);
        context.startActivity(intent);
    }
}

/*
 * Shows a waiting screen while asking a server to call back a number, and offers the system dialer
 * if that request fails. go2USDKCallbackActivity packs the number, mt and tape flag into the
 * intent. onCreate then validates those extras through isLegal, builds the view, registers a
 * ringing listener that closes the page, and sends the request. A response that fails or cannot be
 * parsed is sent to requestCallbackOnFailed, which shows the fallback dialog on the UI thread. The
 * fields called, mt and tapeflag are set by isLegal and read by both the request and the dialog,
 * so isLegal must run first.
 */
package com.yx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yx.common.bean.RequestCallbackBean;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.prefs.UserSession;
import com.yx.receiver.USDKTelListener;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.CallbackDialog;
import com.belromex.call.utils.PhoneDialer;
import com.belromex.call.utils.ResourceFinder;
import com.yx.ytx.call.utils.usdk.Preconditions;

/**
 * 回拨 activity
 */
public class USDKCallbackActivity extends Activity {

    private static final String TAG = USDKCallClient.TAG_USDK;

    /**
     * These keys are written by go2USDKCallbackActivity and read by isLegal, so renaming one side
     * makes every launch fail validation.
     */
    private static final String KEY_CALLED = "called";
    private static final String KEY_MT = "mt";
    private static final String KEY_TAPEFLAG = "tapeflag";

    /**
     * Set only in isLegal and never reassigned afterwards.
     */
    private String called;
    private int mt;
    private int tapeflag;

    private USDKTelListener telListener;
    private View contentView;
    // 关闭
    private View close;
    // 显示应用名称
    private TextView tvShowAppName;

    private CallbackDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Validation runs before any view is inflated or listener registered.
        if (!isLegal()) { // 非法启动回拨
            Preconditions.throwIllegal("非法启动回拨");
        }
        contentView = ResourceFinder.inflate(this, "uxin_call_sdk_activity_callback_call");
        setContentView(contentView);
        initView();
        telListener = new USDKTelListener(this);
        // An incoming system call closes this page; the finish is wrapped so a failure is only
        // logged.
        telListener.registerListener(new USDKTelListener.USDKOnTelListener() {
            @Override
            public void onRinging() {
                // 系统来电，需关闭当前页面
                try {
                    Logger.infoWithTag(TAG, "系统来电， 关掉当前回拨页面");
                    USDKCallbackActivity.this.finish();
                } catch (Exception e) {
                    Logger.infoWithTag(TAG, "关掉当前回拨页面异常 e=" + e.getLocalizedMessage());
                }
            }
        });
        // The request is sent last, after the listener is in place.
        reuqestCallback();
    }

    @Override
    protected void onDestroy() {
        Logger.infoWithTag(TAG, "回拨页面要销毁了。");
        // telListener is still null if onCreate stopped before creating it, hence the check.
        if (telListener != null) {
            Logger.infoWithTag(TAG, "注销来电状态监听");
            telListener.unregisterListener();
        }
        super.onDestroy();
    }

    private void initView() {
        close = ResourceFinder.findView(this, "uxin_sdk_close", contentView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvShowAppName = (TextView) ResourceFinder.findView(this, "uxin_sdk_appName", contentView);
        // 获取应用信息
        String appName = UserSession.getBrandInfoValue(this);
        // With an empty brand name the label keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(appName)) {
            // 稍后请接听来自［xxx］的来电
            String text = "稍后请接听来自［" + appName + "］的来电";
            tvShowAppName.setText(text);
        }
    }

    /**
     * 是否合法启动本Activity
     */
    private boolean isLegal() {
        boolean isLegal = false;
        try {
            Intent intent = getIntent();
            called = intent.getStringExtra(KEY_CALLED);
            if (!TextUtils.isEmpty(called)) {
                // The launcher stores mt as a long, so it is read with getLongExtra; an int extra
                // would come back as the default. The value -100 marks a missing extra and is then
                // narrowed to int, so a passed 7L becomes 7.
                mt = (int) intent.getLongExtra(KEY_MT, -100);
                if (mt != -100) {
                    // The boolean is turned into the number the request expects: true gives 1 and
                    // false or absent gives 0.
                    boolean tape = intent.getBooleanExtra(KEY_TAPEFLAG, false);
                    if (tape) {
                        tapeflag = 1;
                    } else {
                        tapeflag = 0;
                    }
                    // Legal only when called is non-empty and mt differs from -100; the tape flag
                    // is optional.
                    isLegal = true;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "回拨UI 获取参数异常 e=" + e.getLocalizedMessage());
        }
        return isLegal;
    }

    /**
     * 请求回拨
     */
    private void reuqestCallback() {
        UsdkHttpApi.requestCallback(USDKCallbackActivity.this, called, mt, tapeflag, new IUSDKHttpCallback() {

            @Override
            public void onSuccess(Object result) {
                // A result that is not a String, or JSON that fails to parse, lands in the catch
                // and falls back to the dialog just like an explicit failure.
                try {
                    String json = (String) result;
                    Logger.infoWithTag(TAG, "json=" + json);
                    RequestCallbackBean bean = RequestCallbackBean.parse(json);
                    // A null bean or one reporting no success both trigger the fallback.
                    if (null != bean && bean.isSuccess()) {
                        Logger.infoWithTag(TAG, "请求回拨成功");
                    } else {
                        requestCallbackOnFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestCallbackOnFailed();
                }
            }

            @Override
            public void onFailed(Object result) {
                try {
                    Logger.infoWithTag(TAG, "请求回拨失败 result=" + result);
                    requestCallbackOnFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestCallbackOnFailed() {
        // Posted to the UI thread so it can be called from whichever thread delivers the HTTP
        // callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Logger.infoWithTag(TAG, "请求回拨失败 ");
                    dialog = new CallbackDialog(USDKCallbackActivity.this);
                    dialog.setTitle("通过系统电话呼叫 ");
                    dialog.setMessage(called);
                    // Cancelling closes both the dialog and this page.
                    dialog.setCancelListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    // Dialing dismisses the dialog but leaves this activity open.
                    dialog.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 拨打
                            PhoneDialer.call(USDKCallbackActivity.this, called);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    Logger.infoWithTag(TAG, "请求回拨失败 弹对话框失败");
                }
            }
        });
    }

    /**
     * 启动回拨
     */
    public static boolean go2USDKCallbackActivity(Context context, String called, long mt, boolean tapeflag) {
        // Returns true only when startActivity did not throw; errors are logged, not rethrown.
        boolean success = false;
        try {
            Intent intent = new Intent(context, USDKCallbackActivity.class);
            intent.putExtra(KEY_CALLED, called);
            intent.putExtra(KEY_MT, mt);
            intent.putExtra(KEY_TAPEFLAG, tapeflag);
            // A non-Activity context has no task to join, and Android refuses to start an activity
            // from it without FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            Logger.error(TAG, "启动回拨activity e=" + e.getLocalizedMessage());
        }
        return success;
    }
}

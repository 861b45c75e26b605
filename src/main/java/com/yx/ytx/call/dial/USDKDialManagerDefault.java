/*
 * Routes outgoing calls and relays in-call audio and UI actions through one process-wide
 * singleton. dialByDefault, dialByCustomized and dialByDialback first check the session and the
 * parameter object. The call then goes one of three ways: to USDKDialManagerUtil with a mode
 * picked from network and session state, to the system dialer after a confirmation dialog, or to a
 * server callback request over HTTP. The singleton holds the current state callback and parameter
 * as shared dial context; saveDialContext sets it, clearDialContext resets it, and the
 * system-dialer dialog reads the callback back when the user confirms. Answer, hang-up, reject,
 * mute, speaker, ring, volume and DTMF calls are thin forwards to the UGo engine and the audio
 * device manager. Incoming calls open the built-in in-call activity or go to a registered custom
 * listener, depending on a persisted flag.
 */
package com.yx.ytx.call.dial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.gl.softphone.UGoManager;
import com.yx.activity.USDKInCallActivity;
import com.yx.api.USDKApi;
import com.yx.api.dial.USDKIDialCustomizedCallbackDefaultImpl;
import com.yx.api.dial.USDKIDialStateCallbackDefaultImpl;
import com.yx.common.bean.RequestCallbackBean;
import com.yx.common.prefs.CallLauncher;
import com.yx.common.prefs.UserSession;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.interfaces.USDKDialCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.dial.interfaces.USDKDialbackCallback;
import com.yx.ytx.call.dial.interfaces.USDKOnDialEventCustomiedListener;
import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;
import com.yx.ytx.call.manager.USDKDialManager;
import com.yx.ytx.call.manager.USDKSPManager;
import com.yx.ytx.call.ugo.USDKUGOServiceImpl;
import com.belromex.call.utils.CallbackDialog;
import com.belromex.call.utils.PermissionRequester;
import com.yx.ytx.call.utils.usdk.Preconditions;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.call.login.TcpLoginHandler;
import com.yx.ytx.call.event.EventReporter;

import org.webrtc.voiceengine.AudioDeviceManager;
import org.webrtc.voiceengine.AudioPlayer;

/**
 * description : 呼叫管理者类:1 外呼,UI，2 接听来电UI，3 audio铃声播放，接听电话或者挂
 * 断实际控制的地方
 */

public class USDKDialManagerDefault extends USDKDialManager {
    public static final int EVENT_ANSWERED_NET_ERROR_INVISIBLE = 0x4000;
    public static final int EVENT_ANSWERED_NET_ERROR_VISIBLE = 0x4001;
    public static final int ON_CONNECTING_LISTENER = 0x1016;
    public static final int ON_RING_LISTENER = 0x1017;
    public static final int ON_TALKING_LISTENER = 0x1018;
    public static final int ON_HANGUP_LISTENER = 0x1019;
    public static final int ON_OTHER_LISTENER = 0x101a;
    private static final String TAG = USDKCallClient.TAG_USDK;
    public static final int eUGo_STATE_WAIT = 0;
    /**
     * Callback of the call in progress, shared as dial context: the system-dialer dialog reads it
     * back on confirm, and it is reset to null on cancel, on dialog failure, on system dialing and
     * by clearDialContext.
     */
    private USDKDialStateCallbackI stateCallback;
    private USDKDialParamI param;
    /**
     * Preference file and key holding the default-calling-UI flag, read with a default of true
     * when never written.
     */
    private String SP_FILENAME = "USDKDialManager";
    private String SP_KEY_DEFAULTCALLINGUI = "SP_KEY_DEFAULTCALLINGUI";

    /**
     * Dial types written into the parameter by USDKDialManagerUtil; these numbers differ from its
     * OUT_CALL_MODE values, e.g. mode 0 (intelligent) becomes type 5 and mode 5 (direct) becomes
     * type 1.
     */
    public static int OUT_CALL_TYPE_DIRECT = 1;
    public static int OUT_CALL_TYPE_BACK = 2;
    public static int OUT_CALL_TYPE_OTT = 3;
    public static int OUT_CALL_TYPE_AUTO = 5;

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, under
     * class-initialisation locking.
     */
    private static class SingletonStaticInternalClass {
        private static final USDKDialManagerDefault instance = new USDKDialManagerDefault();
    }

    public static USDKDialManagerDefault getInstance() {
        return SingletonStaticInternalClass.instance;
    }

    private USDKDialService dialService;

    private USDKDialManagerDefault() {
        init();
    }

    private void init() {
        // The service is looked up once at construction; register and unregister throw
        // RuntimeException if this left it null.
        dialService = (USDKDialService) USDKCallClient.getUSDKService(2);
    }

    public USDKDialStateCallbackI getStateCallback() {
        return stateCallback;
    }

    public void setStateCallback(USDKDialStateCallbackI stateCallback) {
        this.stateCallback = stateCallback;
    }

    public void setParam(USDKDialParamI param) {
        this.param = param;
    }

    public USDKDialParamI getParam() {
        return param;
    }

    /**
     * Returns true only when every check passes; otherwise it reports exactly one code through the
     * callback and returns false, so callback must not be null. The checks run in order:
     * credentials (1), ssid (2), UI-mode conflict (111), empty called phone (102), non-positive
     * time limit (104), with 101 for a null context or param.
     */
    private boolean checkDial(Context context, USDKDialParamI param, USDKDialCallback callback) {
        boolean checkResult = false;
        CallLauncher.launch(context);
        if (null != context && null != param) {//参数检查，无效时反馈错误
            if (!UserSession.getInstance().hasCredentials(context)) {
                //没有初始化
                Logger.infoWithTag(TAG, "dial onFail = " + "have not init usdk");
                callback.onFail(1, "have not init usdk");
            } else if (!UserSession.getInstance().hasSsid(context)) {
                //没有登录
                Logger.infoWithTag(TAG, "dial onFail = " + "have not login usdk");
                callback.onFail(2, "have not login usdk");
            } else if (getDefaultCallingUIEnable() != param.isDefaultCallingUIEnable()) {
                Logger.infoWithTag(TAG, "dial onFail = " + "dial customized type conflict");
                callback.onFail(111, "dial customized type conflict");
            } else if (TextUtils.isEmpty(param.getCalledPhone())) {
                //手机输入有误
                Logger.infoWithTag(TAG, "dial onFail = " + "calledPhone is error");
                callback.onFail(102, "calledPhone is error");
            } else if (param.getLimitTalkTime() <= 0) {
                Logger.infoWithTag(TAG, "dial onFail = " + "limitTalkTime error value must （1 - 0x7FFF）");
                callback.onFail(104, "limitTalkTime error value must （1 - 0x7FFF）");
            } else {
                checkResult = true;
                // Clamps the limit to 0x7FFF (32767): a request of 40000 is stored back into param
                // as 32767, while 0 or a negative value was already rejected above.
                if (param.getLimitTalkTime() > 0x7FFF) { // 防止限时时间超过限值
                    param.setLimitTalkTime(0x7FFF);
                }
            }
        } else {
            //参数为空
            Logger.infoWithTag(TAG, "dial onFail = " + "context or param is null");
            callback.onFail(101, "context or param is null");
        }
        return checkResult;
    }

    /**
     * 自定义呼叫
     */
    @Override
    public void dialByCustomized(final Context context, final USDKDialParamI param, final USDKDialCustomizedCallback callback) {
        // A null callback is replaced with the default implementation so that checkDial and
        // outcallCustomized always have something to report failures to.
        USDKDialCustomizedCallback dialCallback = callback;
        if (null == dialCallback) {
            Logger.infoWithTag(TAG, "stateCallback = " + dialCallback);
            dialCallback = new USDKIDialCustomizedCallbackDefaultImpl();
        }

        if (null != param) {
            // Marks this as a custom-UI dial, so checkDial passes only when the persisted flag is
            // false.
            param.setDefaultCallingUIEnable(false);
        }

        if (this.checkDial(context, param, dialCallback)) {
            // The mode comes from the session call type alone, with no network check, so it is
            // always 0, 4 or 5.
            int outCallMode = USDKDialManagerUtil.getOutCallModeForCustomized(context);
            USDKDialManagerUtil.outcallCustomized(context, outCallMode, param, dialCallback);
        }
    }

    @Override
    public void dialByDialback(final Context context, final USDKDialParamI param, final USDKDialbackCallback stateCallback) {
        // This path requires a real callback; a null one is passed to Preconditions.throwIllegal
        // instead of being defaulted.
        if (null == stateCallback) {
            Preconditions.throwIllegal("callback is null");
        }
        if (!UserSession.getInstance().hasCredentials(context)) {
            //没有初始化
            Logger.infoWithTag(TAG, "dial onFail = " + "have not init usdk");
            stateCallback.onFail(1, "have not init usdk");
        } else if (!UserSession.getInstance().hasSsid(context)) {
            //没有登录
            Logger.infoWithTag(TAG, "dial onFail = " + "have not login usdk");
            stateCallback.onFail(2, "have not login usdk");
        } else if (null == context || null == param) {
            //参数为空
            Logger.infoWithTag(TAG, "dial onFail = " + "context or param is null");
            stateCallback.onFail(101, "context or param is null");
        } else {
            final String calledPhone = param.calledPhone;
            if (TextUtils.isEmpty(calledPhone)) {
                //手机输入有误
                Logger.infoWithTag(TAG, "dial onFail = " + "calledPhone is error");
                stateCallback.onFail(102, "calledPhone is error");
            } else {
                // The recording flag is sent to the server as 1 or 0.
                final int isNeedRecord = param.isNeedRecord ? 1 : 0;
                if (param.getLimitTalkTime() <= 0) {
                    Logger.infoWithTag(TAG, "dial onFail = " + "limitTalkTime error value must （1 - 0x7FFF）");
                    stateCallback.onFail(104, "limitTalkTime error value must （1 - 0x7FFF）");
                } else {
                    // The same 0x7FFF clamp as checkDial, repeated because this path does not call
                    // checkDial.
                    if (param.getLimitTalkTime() > 0x7FFF) { // 防止限时时间超过限值
                        param.setLimitTalkTime(0x7FFF);
                    }
                    // The request is asynchronous, and both outcomes are posted to the main
                    // thread, so the callback always runs on the UI thread.
                    UsdkHttpApi.requestCallback(context, calledPhone, (int) param.getLimitTalkTime(), isNeedRecord, new IUSDKHttpCallback() {
                        @Override
                        public void onSuccess(final Object result) {
                            USDKCallClient.getInstance().runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // These defaults are reported as 999 if the cast or parse
                                    // throws. A server rejection reports 901 with the response
                                    // message, and a network failure reports 900.
                                    int errCode = 999;
                                    String errDesc = "unknow error";
                                    try {
                                        // The result is cast to String; any other type throws
                                        // ClassCastException, which the catch below turns into
                                        // code 999.
                                        String json = (String) result;
                                        Logger.infoWithTag(TAG, "json=" + json);
                                        RequestCallbackBean response = RequestCallbackBean.parse(json);
                                        if (response.isSuccess()) {
                                            Logger.infoWithTag(TAG, "请求回拨成功");
                                            stateCallback.onSuccess();
                                        } else {
                                            errCode = 901;
                                            errDesc = response.msg;
                                            stateCallback.onFail(901, errDesc);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        stateCallback.onFail(errCode, errDesc);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(final Object result) {
                            USDKCallClient.getInstance().runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String errDesc = "dialback net reuqest exception";
                                        Logger.infoWithTag(TAG, "请求回拨失败 result=" + result);
                                        if (result != null) {
                                            errDesc = result.toString();
                                        }
                                        // The description is the failure result's toString, or the
                                        // fixed message when the result is null.
                                        stateCallback.onFail(900, errDesc);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public void dialByDefault(final Context context, final USDKDialParamI param, final USDKDialStateCallbackI stateCallback) {
        // A null callback is replaced with the default implementation so that failures still have
        // a receiver.
        USDKDialStateCallbackI dialCallback = stateCallback;
        if (null == dialCallback) {
            Logger.infoWithTag(TAG, "stateCallback = " + dialCallback);
            dialCallback = new USDKIDialStateCallbackDefaultImpl();
        }
        if (param != null) {
            // Marks the default-UI path, so checkDial passes only when the persisted flag is true,
            // which is also its value when never set.
            param.setDefaultCallingUIEnable(true);
        }
        if (this.checkDial(context, param, dialCallback)) {
            final String calledPhone = param.getCalledPhone();
            // The mode depends on network type and session call type: no network gives SYSTEM, 2G
            // with call type 3 gives BACK, and otherwise OTT, DIRECT or intelligent.
            int outCallMode = USDKDialManagerUtil.getOutCallMode(context);
            if (USDKDialManagerUtil.OUT_CALL_MODE_SYSTEM == outCallMode) {
                try {
                    // The callback is stored in the singleton instead of being captured, so that
                    // cancel can drop it and the confirm button reads whatever is stored when it
                    // is pressed.
                    getInstance().setStateCallback(dialCallback);
                    CallbackDialog dialog = new CallbackDialog(context);
                    dialog.setMessage("通过系统电话呼叫 ");
                    dialog.setPhoneNumber(calledPhone);
                    dialog.setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel clears the stored callback, so this dial reports nothing
                            // further.
                            USDKDialManagerDefault.this.getInstance().setStateCallback(null);
                            dialog.dismiss();
                        }
                    });
                    final int outCallModeNew = outCallMode;
                    dialog.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Read back at click time; if the context was cleared in the meantime,
                            // outcall receives null and substitutes its default callback.
                            USDKDialStateCallbackI currentCallback = USDKDialManagerDefault.getInstance().getStateCallback();
                            USDKDialManagerUtil.outcall(context, outCallModeNew, param, currentCallback);
                        }

                    });
                    dialog.show();
                } catch (Exception e) {
                    // If building or showing the dialog throws, the stored callback is cleared and
                    // the caller gets 999.
                    e.printStackTrace();
                    getInstance().setStateCallback(null);
                    dialCallback.onFail(999, "unknow error");
                }
            } else if (USDKDialManagerUtil.OUT_CALL_MODE_BACK == outCallMode) {
                // With no ssid, the session mode picks the error: direct gives 106, default gives
                // 107, and any other mode goes to Preconditions.throwIllegal.
                if (TextUtils.isEmpty(UserSession.getInstance().getSsid(context))) {
                    if (UserSession.getInstance().getMode() == UserSession.MODE_DIRECT) {
                        Logger.infoWithTag(TAG, "dial onFail = " + "token is inwaild");
                        dialCallback.onFail(106, "token is inwaild");
                        return;
                    } else if (UserSession.getInstance().getMode() == UserSession.MODE_DEFAULT) {
                        Logger.infoWithTag(TAG, "dial onFail = " + "ident token is inwaild");
                        dialCallback.onFail(107, "ident token is inwaild");
                        return;
                    } else {
                        Logger.infoWithTag(TAG, "dial onFail = " + "unknow type in 2G");
                        Preconditions.throwIllegal("unknow type in 2G");
                    }
                }
                // The callback is passed straight through and is not saved as dial context on this
                // path.
                USDKDialManagerUtil.outcall(context, outCallMode, param, dialCallback);
            } else {
                // 先判断是否拥有录音权限
                boolean hasRecordPermission = PermissionRequester.hasRecordAudioPermission();
                Logger.infoWithTag(TAG, "USDKDialManager hasRecordPermission=" + hasRecordPermission);
                // Without record permission the dial fails with 110 at once. A permission request
                // (code 1000) is only made when the context is an Activity, and the caller must
                // dial again after the grant.
                if (!hasRecordPermission) {
                    // 没有录音权限，向用户申请
                    dialCallback.onFail(110, "have not RECORD_AUDIO permission");
                    if (context instanceof Activity) {
                        PermissionRequester.requestPermission((Activity) context, Manifest.permission.RECORD_AUDIO, 1000);
                    }
                    Logger.infoWithTag(TAG, "dial onFail = " + "have not RECORD_AUDIO permission");
                    return;
                } else {
                    // Dial context is saved before intelligent, OTT or direct calls so that later
                    // engine events can reach this callback and parameter.
                    saveDialContext(dialCallback, param);
                    USDKDialManagerUtil.outcall(context, outCallMode, param, dialCallback);
                }
            }
        }
    }

    /**
     * 记录当前外呼的上下文, 后续外呼注意调用此方法, 完成和结束的时候一定要调用 clearDialContext 方法。
     *
     * @param stateCallback
     * @param param
     */
    public static void saveDialContext(USDKDialStateCallbackI stateCallback, USDKDialParamI param) {
        // Both fields are overwritten together, replacing any earlier dial's context.
        getInstance().setStateCallback(stateCallback);
        getInstance().setParam(param);
    }

    /**
     * Pairs with saveDialContext; clears both fields so that a finished call's callback and
     * parameter are not reused.
     */
    public static void clearDialContext() {
        getInstance().setStateCallback(null);
        getInstance().setParam(null);
    }

    @Override
    public void registerOnCallStateListener(USDKOnDialStateListener listener) {
        // Listener registration is delegated to the service obtained at construction.
        if (dialService == null) {
            throw new RuntimeException("USDKDialService is null");
        }
        dialService.registerOnCallStateListener(listener);
    }

    @Override
    public void unregisterOnCallStateListener() {
        if (dialService == null) {
            throw new RuntimeException("USDKDialService is null");
        }
        dialService.unregisterOnCallStateListener();
    }

    @Override
    public void setSpeaker(boolean on) {
        USDKUGOServiceImpl.getInstance().setSpearker(on);
    }

    @Override
    public void setMute(boolean on) {
        USDKUGOServiceImpl.getInstance().setMute(on);
    }

    @Override
    public void stopConnectRing(Context context) {
        stopRing();
        // the connect music that playConnectRing started through the engine's file player
        USDKUGOServiceImpl.stopCallVoiceAudio();
    }

    @Override
    public void playConnectRing(Context context) {
        AudioPlayer.getInstance(context).playerConnectMusic(context);
    }

    @Override
    public void playIncallRing(Context context) {
        AudioDeviceManager audioManager = AudioDeviceManager.getInstance();
        audioManager.startRing(true);
    }

    @Override
    public void stopIncallRing(Context context) {
        stopRing();
    }

    @Override
    public void onDialEvent(int eventType) {
        USDKUGOServiceImpl.getInstance().handleUiEvent(eventType);
    }

    @Override
    public void dialAnswer() {
        // dialAnswer, dialReject and dialHandup send fixed UI event codes down the same engine
        // channel as onDialEvent.
        USDKUGOServiceImpl.getInstance().handleUiEvent(3);
    }

    @Override
    public void dialHandup() {
        // Hang-up clears the pending-dial flag first, then sends event 1 through onDialEvent.
        TcpLoginHandler.setPendingDial(false);
        onDialEvent(1);
    }

    @Override
    public void dialReject() {
        USDKUGOServiceImpl.getInstance().handleUiEvent(2);
    }

    @Override
    public void raiseUpVolumeScaled() {
        AudioDeviceManager audioManager = AudioDeviceManager.getInstance();
        audioManager.raiseUpVolumeScaled();
    }

    @Override
    public void turnDownVolumeScaled() {
        AudioDeviceManager audioManager = AudioDeviceManager.getInstance();
        audioManager.turnDownVolumeScaled();
    }

    /**
     * Exceptions are swallowed so that a ring failure never propagates; in stopConnectRing the
     * engine voice stop still runs afterwards.
     */
    private void stopRing() {
        try {
            AudioDeviceManager audioManager = AudioDeviceManager.getInstance();
            audioManager.stopRing(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int sendDTMF(char ch) {
        // Returns the engine's integer result unchanged.
        return UGoManager.getInstance().pub_UGoSendDTMF(ch);
    }

    public int getUGoGetState() {
        return UGoManager.getInstance().pub_UGoGetState();
    }

    @Override
    public void setDefaultCallingUIEnable(boolean enable) {
        USDKSPManager spManager = USDKCallClient.getInstance().spManager();
        Context context = USDKCallClient.getInstance().getContext();
        // The flag is stored under the client's own context, not the caller's. Each call with
        // false counts a custom-UI event, even when the flag was already false.
        spManager.put2SP(context, SP_FILENAME, SP_KEY_DEFAULTCALLINGUI, enable);
        if (!enable) {
            EventReporter.getInstance().incrementEvent(context, "sdk_use_custom_ui");
        }
    }

    @Override
    public boolean getDefaultCallingUIEnable() {
        // Unboxes the stored value with a default of true, so default UI is assumed until
        // setDefaultCallingUIEnable(false) is called.
        return (Boolean) USDKCallClient.getInstance().spManager().getFromSP(USDKCallClient.getInstance().getContext(), SP_FILENAME, SP_KEY_DEFAULTCALLINGUI, true);
    }

    /**
     * Only one custom incoming-call listener is held; registering replaces the previous one.
     */
    private USDKOnDialEventCustomiedListener onDialEventCustomiedListener;

    @Override
    public void registerOnDialEventCustomiedListener(USDKOnDialEventCustomiedListener listener) {
        onDialEventCustomiedListener = listener;
    }

    @Override
    public void unregisterOnDialEventCustomiedListener() {
        onDialEventCustomiedListener = null;
    }

    /**
     * 有新的来电消息时在此分发事件
     *
     * @param fPhone
     */
    public void dispatcherOnDialEventCustomized(Context context, String fUid, String fPhone) {
        boolean isDefaultCallingUIEnable = USDKCallClient.getInstance().dialManager().getDefaultCallingUIEnable();
        Logger.info("来电消息：isDefaultCallingUIEnable = " + isDefaultCallingUIEnable);
        // When the flag is false and no listener is registered, this method does nothing with the
        // incoming call.
        if (isDefaultCallingUIEnable) {
            Intent intent = new Intent(context, USDKInCallActivity.class);
            // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The bundle supplied by USDKApi is reused so caller extras travel with the call; the
            // phone and uid keys overwrite any entries of the same name in it.
            Bundle bundle = USDKApi.getInstance().getInCallBundle();
            if (null == bundle) {
                bundle = new Bundle();
            }
            bundle.putString("USDK_IN_CALL_PHONE_NO_KEY", fPhone);
            bundle.putString("USDK_IN_CALL_UID_ID_KEY", fUid);
            intent.putExtra("USDK_IN_CALL_BUNDLE_KEY", bundle);
            context.startActivity(intent);
        } else {
            if (null != onDialEventCustomiedListener) {
                USDKOnIncomingCustomizedParam param = new USDKOnIncomingCustomizedParam();
                param.fPhone = fPhone;
                param.fUid = fUid;
                onDialEventCustomiedListener.onIncomingListener(param);
            }
        }
    }
}

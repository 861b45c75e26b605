/*
 * Starts outbound calls through the UGo softphone engine. The public outCall entry points check
 * their input and store the state callback on USDKDialManagerDefault. They then either dial at
 * once when the TCP service reports it is connecting, or mark a pending dial on TcpLoginHandler
 * and launch CallLauncher; callback mode opens USDKCallbackActivity instead. outCallOTT and
 * outCallDirect fill a CallDialPara through setDialParam and hand it to pub_UGoDial.
 * USDKDialManagerDefault holds the shared param and callback that handleOutCall replays and that
 * DispatchDialEvent clears after a hang-up.
 */
package com.yx.ytx.call.dial;

import android.content.Context;
import android.text.TextUtils;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.activity.USDKCallbackActivity;
import com.yx.common.prefs.CallLauncher;
import com.yx.common.prefs.UserSession;
import com.yx.network.tcp.USDKTcpService;
import com.yx.call.login.TcpLoginHandler;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.NetworkUtils;
import com.yx.ytx.call.utils.usdk.Preconditions;

import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.voiceengine.AudioDeviceManager;

/**
 * These values are compared against USDKDialParamI.getDialType(); outCallOTT translates them into
 * the engine's own mode numbers.
 */
public class USDKDialApi {
    public static final int CALL_MODE_DIRECT = 1;
    public static final int CALL_MODE_BACK = 2;
    public static final int CALL_MODE_OTT = 3;
    public static final int CALL_MODE_OTT_DIRECT = 4;// ott直拨
    public static final int CALL_MODE_AUTO = 5;// 智能模式

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class UXINLoginSingleInstance {
        private static final USDKDialApi instance = new USDKDialApi();
    }

    /**
     * @return singleton instance
     */
    public static USDKDialApi getInstance() {
        return UXINLoginSingleInstance.instance;
    }

    /**
     * 使用已保存的参数和回调重新拨打，传入的其余参数不使用
     */
    @Deprecated
    public void outCall(final Context context, int mode, String caller, String uid, String body, String callbackService) {
        handleOutCall(context);
    }

    /**
     * Replays a dial from the param and callback stored on USDKDialManagerDefault. If context,
     * param or callback is missing, it logs and returns without dialing. Because DispatchDialEvent
     * clears the stored callback on hang-up, a replay after a hang-up stops at the callback check
     * unless a new callback has been stored.
     */
    private void handleOutCall(final Context context) {
        final USDKDialParamI param = USDKDialManagerDefault.getInstance().getParam();
        final USDKDialStateCallbackI stateCallback = USDKDialManagerDefault.getInstance().getStateCallback();
        Logger.infoWithTag(USDKCallClient.TAG_USDK, "重连拨打电话" + context);
        if (context == null) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "重连拨打电话取消 context" + context);
            return;
        }
        if (param == null) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "重连拨打电话取消 param" + param);
            return;
        }
        if (stateCallback == null) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "重连拨打电话取消 stateCallback" + stateCallback);
            return;
        }
        outCallOTT(context, param, stateCallback);
    }

    /**
     * 拨打接口
     *
     * @param context       上下文
     * @param param         拨打的参数配置：包括：mode
     * @param stateCallback 拨打的状态回调
     */
    public void outCall(final Context context, final USDKDialParamI param, final USDKDialStateCallbackI stateCallback) {
        if (context == null) {
            Preconditions.throwIllegal("context=null");
        }
        // A null param returns before the callback is stored, so the previously stored callback
        // stays in place.
        if (param == null) {
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "outCall param=null");
            return;
        }
        // 主被call
        String callerPhone = UserSession.getInstance().getCallerPhone(context);
        String uid = UserSession.getInstance().getUid(context);
        String mCalled = param.getCalledPhone();
        // The callback is stored before branching, so DispatchDialEvent's clear and
        // handleOutCall's replay see this call's callback, including on the pending path where no
        // dial happens yet.
        USDKDialManagerDefault.getInstance().setStateCallback(stateCallback);

        int dialType = param.getDialType();
        if (dialType == USDKDialApi.CALL_MODE_BACK) {   //回拨调用
            // Callback mode does not touch the engine; it passes the called number, time limit and
            // record flag to USDKCallbackActivity, while the callback stored above remains set.
            USDKCallbackActivity.go2USDKCallbackActivity(context, param.calledPhone, param.getLimitTalkTime(), param.isNeedRecord());
        } else if (dialType == USDKDialApi.CALL_MODE_DIRECT) {// 直拨
            // 保存用户信息、并且跳到VOIP中去。
            boolean connecting = ((USDKTcpService) USDKCallClient.getUSDKService(1)).isConnecting();
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "拨打电话检查连接状态:" + connecting);
            if (connecting) { // 已经连接了。就不再跳
                outCallOTT(context, param, stateCallback);
            } else { // 没连接则跳，然后在回调中回调
                // When not connected, this flags a pending dial, saves the mode and both numbers
                // on TcpLoginHandler and launches CallLauncher, leaving the dial to whatever reads
                // that saved info.
                TcpLoginHandler.setPendingDial(true);
                TcpLoginHandler.setDialInfo(USDKDialApi.CALL_MODE_DIRECT, uid, callerPhone, "", mCalled);
                CallLauncher.launch(context);
            }
        } else if (dialType == USDKDialApi.CALL_MODE_OTT) { // OTT模式
            // 保存用户信息、并且跳到VOIP中去。
            boolean connecting = ((USDKTcpService) USDKCallClient.getUSDKService(1)).isConnecting();
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "拨打电话检查连接状态:" + connecting);
            if (connecting) { // 已经连接了。就不再跳
                outCallOTT(context, param, stateCallback);
            } else { // 没连接则跳，然后在回调中回调
                TcpLoginHandler.setPendingDial(true);
                TcpLoginHandler.setDialInfo(USDKDialApi.CALL_MODE_OTT, uid, callerPhone, "", mCalled);
                CallLauncher.launch(context);
            }
        } else { // 智能模式
            // 保存用户信息、并且跳到VOIP中去。
            boolean connecting = ((USDKTcpService) USDKCallClient.getUSDKService(1)).isConnecting();
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "拨打电话检查连接状态:" + connecting);
            if (connecting) { // 已经连接了。就不再跳
                outCallOTT(context, param, stateCallback);
            } else { // 没连接则跳，然后在回调中回调
                TcpLoginHandler.setPendingDial(true);
                TcpLoginHandler.setDialInfo(USDKDialApi.CALL_MODE_AUTO, uid, callerPhone, "", mCalled);
                CallLauncher.launch(context);
            }
        }
    }


    /**
     * 拨打接口
     *
     * @param context       上下文
     * @param param         拨打的参数配置：包括：mode
     * @param stateCallback 拨打的状态回调
     */
    public void outCallCustomized(final Context context, final USDKDialParamI param, final USDKDialCustomizedCallback stateCallback) {
        if (context == null) {
            Preconditions.throwIllegal("context=null");
        }
        if (param == null) {
            Preconditions.throwIllegal("param=null");
        }
        if (stateCallback == null) {
            Preconditions.throwIllegal("stateCallback=null");
        }
        // Unlike outCall, nothing is stored on USDKDialManagerDefault, and outCallOTT receives a
        // null state callback; the result is reported only through stateCallback's onSuccess or
        // onFail.
        boolean connecting = ((USDKTcpService) USDKCallClient.getUSDKService(1)).isConnecting();
        Logger.infoWithTag(USDKCallClient.TAG_USDK, "拨打电话检查连接状态:" + connecting);
        if (connecting) { // 已经连接了。就不再跳
            // onSuccess fires before the dial is issued, so it reports the passed connection
            // check, not call setup.
            stateCallback.onSuccess("success");
            outCallOTT(context, param, null);
        } else { // 未连接则4秒后在主线程再检查一次
            // One-shot retry: after 4000 ms the timer thread cancels its own Timer, which ends
            // that thread, and moves the second check onto the main thread; context and param stay
            // referenced until then.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    timer.cancel();
                    USDKCallClient.getInstance().runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean connecting = ((USDKTcpService) USDKCallClient.getUSDKService(1)).isConnecting();
                            if (connecting) { // 已经连接了。就不再跳
                                stateCallback.onSuccess("success");
                                outCallOTT(context, param, null);
                            } else {
                                // Still not connected after the wait: code 113 is reported and no
                                // dial is made.
                                stateCallback.onFail(113, "tcp disconnect");
                            }
                        }
                    });
                }

            }, 4000);
        }
    }

    /**
     * 通过OTT进行拨打
     *
     * @param context       上下文
     * @param param         参数
     * @param stateCallback 状态回调
     */
    public void outCallOTT(Context context, USDKDialParamI param, USDKDialStateCallbackI stateCallback) {
        UGoAPIParam.CallDialPara stCallDialPara = new UGoAPIParam.CallDialPara();
        // Maps dial type to engine mode: 3 becomes 6, 1 becomes 4 and anything else becomes 5, so
        // dialType 2 reaches the engine as mode 5.
        int mode = USDKDialApi.CALL_MODE_AUTO;
        if (param.getDialType() == USDKDialApi.CALL_MODE_OTT) {
            mode = 6;// OTT拨打
        } else if (param.getDialType() == USDKDialApi.CALL_MODE_DIRECT) {
            mode = 4;// 直拨
        }
        setDialParam(context, param, stCallDialPara, mode);
        //拨打前占用媒体设备
        AudioDeviceManager.getInstance().audioDeviceOccupy(0);
        UGoManager.getInstance().pub_UGoDial(stCallDialPara, 0);
    }

    /**
     * 这个接口无效了
     *
     * @param context
     * @param callerPhone
     * @param appId
     * @param phone
     * @param uid
     */
    @Deprecated
    public void outCallOTT(Context context, String callerPhone, String appId, String phone, String uid) {
        // Here the engine is configured with appId where setDialParam passes the uid, and phone
        // and uid go straight into the dial struct.
        USDKDialManagerUtil.UGo_SetConfig(appId, callerPhone);
        int networkStatus = NetworkUtils.getNetworkTypeCode(context);
        UGoManager.getInstance().pub_UGoHDVoiceSDPMode(networkStatus);
        UGoAPIParam.CallDialPara stCallDialPara = new UGoAPIParam.CallDialPara();
        if (TextUtils.isEmpty("")) {
            stCallDialPara.biz = "";
        } else {
            stCallDialPara.biz = "";
        }
        stCallDialPara.mode = USDKDialApi.CALL_MODE_AUTO;
        stCallDialPara.phone = phone;
        stCallDialPara.uid = uid;
        stCallDialPara.video_enable = 0;
        stCallDialPara.ucalltype = 0;
        //拨打前占用媒体设备
        AudioDeviceManager.getInstance().audioDeviceOccupy(0);
        UGoManager.getInstance().pub_UGoDial(stCallDialPara, 0);
    }


    /**
     * 通过直拨进行拨打
     *
     * @param context       上下文
     * @param param         参数
     * @param stateCallback 状态回调
     */
    public void outCallDirect(Context context, USDKDialParamI param, USDKDialStateCallbackI stateCallback) {
        UGoAPIParam.CallDialPara stCallDialPara = new UGoAPIParam.CallDialPara();
        // The mode is 4 whatever param.getDialType() returns, and unlike outCallOTT this path
        // makes no audioDeviceOccupy call before dialing.
        setDialParam(context, param, stCallDialPara, 4);
        UGoManager.getInstance().pub_UGoDial(stCallDialPara, 0);
    }

    // 设置 UGoAPIParam.CallDialPara 的参数
    private void setDialParam(Context context, USDKDialParamI param, UGoAPIParam.CallDialPara stCallDialPara, int mode) {
        // 主被call
        String callerPhone = UserSession.getInstance().getCallerPhone(context);
        // This uid is used only to configure the engine; the dial struct's own uid is set to an
        // empty string below.
        String uid = UserSession.getInstance().getUid();
        String mCalled = param.getCalledPhone();

        boolean needRecord = param.isNeedRecord();
        long limitTalkTime = param.getLimitTalkTime();

        USDKDialManagerUtil.UGo_SetConfig(uid, callerPhone);

        int networkStatus = NetworkUtils.getNetworkTypeCode(context);
        // The network type code is passed to the engine's HD voice SDP setting before each dial.
        UGoManager.getInstance().pub_UGoHDVoiceSDPMode(networkStatus);
        stCallDialPara.mode = mode;
        stCallDialPara.phone = mCalled;
        stCallDialPara.uid = "";
        stCallDialPara.ucalltype = 0; //本次通话是否需要录音
        stCallDialPara.video_enable = 0;
        // biz carries the talk-time limit followed by the extra message, so limitTalkTime 60 and
        // externMsg "a=1" give "uxmt=60&a=1".
        stCallDialPara.biz = "uxmt=" + limitTalkTime + "&" + param.getExternMsg();
        // Recording adds 10 to ucalltype, so the value sent is 10 with recording and 0 without.
        if (needRecord) {
            // 需要录音
            stCallDialPara.ucalltype = stCallDialPara.ucalltype + 10;
        }
        // The caller number is masked in the log text, and the struct appears through its string
        // form.
        Logger.infoWithTag(USDKCallClient.TAG_USDK, "callerPhone =***   stCallDialPara=" + stCallDialPara);
    }


}

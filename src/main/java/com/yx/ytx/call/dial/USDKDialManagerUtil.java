/*
 * Chooses an outgoing call mode and carries it out. getOutCallMode picks a mode from network type
 * and session call type, while getOutCallModeForCustomized uses the call type alone. outcall and
 * outcallCustomized turn that mode into a dial type on the parameter, then hand the call to
 * USDKDialApi or, in system mode, to the phone dialer. UGo_SetConfig pushes TCP, base and media
 * settings into the UGo engine.
 */
package com.yx.ytx.call.dial;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.api.USDKApi;
import com.yx.api.dial.USDKIDialCustomizedCallbackDefaultImpl;
import com.yx.api.dial.USDKIDialStateCallbackDefaultImpl;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.belromex.call.utils.PhoneDialer;
import com.belromex.call.utils.NetworkUtils;
import com.belromex.call.utils.PermissionRequester;
import com.yx.ytx.call.utils.usdk.Preconditions;

public class USDKDialManagerUtil {
    /**
     * Mode values consumed by outcall; they are not the dial-type numbers: direct is mode 5 but
     * type 1.
     */
    public static final int OUT_CALL_MODE_DIRECT = 5;//直拨
    public static final int OUT_CALL_MODE_BACK = 1;//接口回拨
    public static final int OUT_CALL_MODE_SYSTEM = 2;//系统电话呼叫
    public static final int OUT_CALL_MODE_NO = 3;//不支持

    public static final int OUT_CALL_MODE_INTELLECT = 0; //智能呼叫
    public static final int OUT_CALL_MODE_OTT = 4;//ott

    /**
     * Values compared against UserSession.getCallType; 0 and any unlisted value fall through to
     * intelligent calling.
     */
    public static final int CALLTYPE_OTT_DIRECT = 0;
    public static final int CALLTYPE_OTT = 1;
    public static final int CALLTYPE_DIRECT = 2;
    public static final int CALLTYPE_OTT_DIRECT_CALLBACK = 3;

    /**
     * Checks permission through the given context, unlike the context-free PermissionRequester
     * check used by dialByDefault.
     */
    public static boolean hasRecordPermission(Context context) {
        return PermissionRequester.checkPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    UGoAPIParam.RtppSrvConfig[] rtppConfig = null;

    /**
     * 设置UGO信息
     * @param uid
     * @param phone
     */
    public static void UGo_SetConfig(String uid, String phone) {
        //TCP配置
        UGoAPIParam.TcpConfig tcpConfig = new UGoAPIParam.TcpConfig();
        // TCP transport is disabled for the engine; each block below is passed with a fixed config
        // id.
        tcpConfig.tcp_enabled = false;
        UGoManager.getInstance().pub_UGoSetConfig(1, tcpConfig, 0);

        //基本参数配置
        UGoAPIParam.UGoConfig config = new UGoAPIParam.UGoConfig();
        config.rc4_enabled = true;
        config.video_enabled = false;
        config.pb_enabled = true;
        config.platform = 4;
        // The engine brand is the session's app id as returned by getAppIdOrDemo.
        config.brand = UserSession.getInstance().getAppIdOrDemo();
        config.phone = phone;
        config.uid = uid;

        UGoManager.getInstance().pub_UGoSetConfig(0, config, 0);

        //媒体参数配置
        UGoAPIParam.MediaConfig media_config = new UGoAPIParam.MediaConfig();
        // The media block is read before it is written so that every field except FEC keeps the
        // engine's current value.
        UGoManager.getInstance().pub_UGoGetConfig(100, media_config, 0);
        media_config.ucFecEnable = 1;
        UGoManager.getInstance().pub_UGoSetConfig(100, media_config, 0);
    }

    /**
     * 获取呼叫方式
     */
    public static int getOutCallMode(Context context) {
        // BACK is only a starting value; every branch below assigns result again.
        int result = OUT_CALL_MODE_BACK;
        int type = NetworkUtils.getNetworkType2(context);
        // Network type -1 forces the system dialer. Example: type 3 with call type 3 gives
        // intelligent mode, while type 2 (2G) with call type 3 gives BACK.
        if (-1 == type) {
            result = OUT_CALL_MODE_SYSTEM;
        } else {
            int ottSwitch = UserSession.getCallType(context);
            if (ottSwitch == CALLTYPE_OTT) {
                result = OUT_CALL_MODE_OTT;
            } else if (ottSwitch == CALLTYPE_DIRECT) {
                result = OUT_CALL_MODE_DIRECT;
            } else if (ottSwitch == CALLTYPE_OTT_DIRECT_CALLBACK) {
                //智能回拨
                if (2 == type) {
                    //2G
                    result = OUT_CALL_MODE_BACK;
                } else {
                    //2G以上网络
                    result = OUT_CALL_MODE_INTELLECT;
                }
            } else {
                result = OUT_CALL_MODE_INTELLECT;
            }
        }
        return result;
    }

    /**
     * 自定义呼叫-获取呼叫类型
     */

    public static int getOutCallModeForCustomized(Context context) {
        // Never returns BACK or SYSTEM, so outcallCustomized only sees 0, 4 or 5 from this method.
        int result = OUT_CALL_MODE_INTELLECT;
        int ottSwitch = UserSession.getCallType(context);
        if (ottSwitch == CALLTYPE_OTT) {
            result = OUT_CALL_MODE_OTT;
        } else if (ottSwitch == CALLTYPE_DIRECT) {
            result = OUT_CALL_MODE_DIRECT;
        } else {
            result = OUT_CALL_MODE_INTELLECT;
        }
        return result;
    }

    /**
     * 呼叫
     *
     * @param outCallMode  0:智能呼叫
     *                     1:接口回拨
     *                     2:系统电话呼叫
     *                     4:ott模式
     *                     5:直拨
     *                     其他:失败
     * @param param
     */
    public static void outcall(final Context context, int outCallMode, final USDKDialParamI param, final USDKDialStateCallbackI callback) {
        // A null callback is replaced so the branches below can report without null checks.
        USDKDialStateCallbackI callbackTemp = callback;
        if (callbackTemp == null) {
            callbackTemp = new USDKIDialStateCallbackDefaultImpl();
        }
        // A null context, a null param or an empty called phone each go to
        // Preconditions.throwIllegal before any dialing.
        if (null == context) {
            Preconditions.throwIllegal("context=" + context);
        }
        if (null == param) {
            Preconditions.throwIllegal("param=" + param);
        }

        final String calledPhone = param.getCalledPhone();
        if (TextUtils.isEmpty(calledPhone)) {
            Preconditions.throwIllegal("calledPhone=" + calledPhone);
        }

        // Intelligent, OTT and direct modes each open the out-call activity, set their dial type,
        // then start the call.
        if (OUT_CALL_MODE_INTELLECT == outCallMode) {
            USDKApi.getInstance().startOutCallActivity(context, param);
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_AUTO);
            USDKDialApi.getInstance().outCall(context, param, callbackTemp);
        } else if (OUT_CALL_MODE_OTT == outCallMode) {
            USDKApi.getInstance().startOutCallActivity(context, param);
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_OTT);
            USDKDialApi.getInstance().outCall(context, param, callbackTemp);
        } else if (OUT_CALL_MODE_DIRECT == outCallMode) {
            USDKApi.getInstance().startOutCallActivity(context, param);
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_DIRECT);
            USDKDialApi.getInstance().outCall(context, param, callbackTemp);
        } else if (OUT_CALL_MODE_SYSTEM == outCallMode) {
            /* 系统电话呼叫 */
            final USDKDialStateCallbackI callbackTemp2 = callbackTemp;
            // System mode reports onSystemCall, clears the stored callback so no later state
            // events reach it, then passes the number to the phone dialer.
            callbackTemp2.onSystemCall(0, "通过系统电话呼叫");
            USDKDialManagerDefault.getInstance().setStateCallback(null);
            PhoneDialer.dial(context, calledPhone);
        } else if (OUT_CALL_MODE_BACK == outCallMode) {
            /* 回拨 */
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_BACK);
            USDKDialApi.getInstance().outCall(context, param, callbackTemp);
        } else {
            // Any other mode value fails with 109.
            callbackTemp.onFail(109, "unkown outcall mode error");
        }
    }

    /**
     * 自定义方式呼叫
     *
     * @param context
     * @param outCallMode
     * @param param
     * @param callback
     */


    public static void outcallCustomized(Context context, int outCallMode, USDKDialParamI param, USDKDialCustomizedCallback callback) {
        USDKDialCustomizedCallback callbackTemp = callback;
        if (callbackTemp == null) {
            callbackTemp = new USDKIDialCustomizedCallbackDefaultImpl();
        }
        if (null == context) {
            Preconditions.throwIllegal("context=" + context);
        }
        if (null == param) {
            Preconditions.throwIllegal("param=" + param);
        }

        String calledPhone = param.getCalledPhone();
        if (TextUtils.isEmpty(calledPhone)) {
            Preconditions.throwIllegal("calledPhone=" + calledPhone);
        }

        // Only the dial type is set here; no activity is opened, and an unknown mode returns with
        // 109 before outCallCustomized is reached.
        if (OUT_CALL_MODE_INTELLECT == outCallMode) {
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_AUTO);
        } else if (OUT_CALL_MODE_OTT == outCallMode) {
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_OTT);
        } else if (OUT_CALL_MODE_DIRECT == outCallMode) {
            param.setDialType(USDKDialManagerDefault.OUT_CALL_TYPE_DIRECT);
        } else {
            callbackTemp.onFail(109, "unkown outcall mode error");
            return;
        }

        USDKDialApi.getInstance().outCallCustomized(context, param, callbackTemp);
    }

}

/*
 * Bridges a native call engine to the app. The engine reports call progress through eventCallback,
 * hands outgoing signalling bytes to sendCallback and trace text to traceCallback. switchEvent
 * turns each event/reason pair into some mix of a listener notification, a dial-state dispatch,
 * ring or prompt-tone control and, for most call endings, a quality report upload. UI actions come
 * in through handleUiEvent and go to the engine on short-lived background threads, while TCP link
 * broadcasts are relayed to the engine with a 15 second grace period for drops during ringing or a
 * call. The flags isCallIn, isCallInNotAccept, isAnswered and isReject are shared by these paths,
 * and engine callbacks reach this singleton only after UGo_device_init (via initUGo) has
 * registered it.
 */
package com.yx.ytx.call.ugo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.activity.USDKIUIRefresh;
import com.yx.api.USDKApi;
import com.yx.call.datapack.RawDataPack;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.prefs.UserSession;
import com.yx.common.storage.FileHelper;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.network.tcp.TcpManager;
import com.yx.network.tcp.USDKYxMessage;
import com.yx.ugo.USDKCallQoSReport;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.dial.DispatchDialEvent;
import com.yx.ytx.call.dial.USDKDialManagerDefault;
import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.ugo.interfaces.USDKUGOOnCallEventListener;
import com.belromex.call.utils.DeviceUtils;
import com.belromex.call.utils.HeadUpNotifier;
import com.belromex.call.utils.NetworkUtils;
import com.belromex.call.utils.ResourceFinder;
import com.belromex.call.utils.TimeFormatUtils;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.voiceengine.AudioDeviceManager;
import org.webrtc.voiceengine.AudioPlayer;

/**
 * 实现 UGO 回调接口，实现通话核心调度功能
 */
public class USDKUGOServiceImpl implements UGoManager.IUGoCallbacks, USDKUGOService {

    /**
     * Static counter with a public getter and setter; in the shown code switchEvent only reads it,
     * to log it when call-event reason 34 arrives.
     */
    private static int InviteTimeoutCount = 0;

    /**
     * Codes passed to distributeUiEvent next to the listener notification. Several engine reasons
     * share one code: reasons 16 and 18 both send EVENT_CALL_UNREACHABLE, and reasons 5 and 10112
     * both send EVENT_CALL_OPPSITE_IS_BUSY.
     */
    public static final int EVENT_CALL_SUCCESS = 0x0000_0000; // 呼叫成功
    public static final int EVENT_CALL_COMMING = 0x0000_1001; // 来电通知
    public static final int EVENT_PEER_HANGUP = 0x0000_1002; // 对方正常挂断
    public static final int EVENT_PEER_CANCEL = 0x0000_1003; // 对方取消呼叫
    public static final int EVENT_HANGUP_OTHER = 0x0000_1005; // 通话结束，对方原因挂断
    public static final int EVENT_HANGUP_MYSELF = 0x0000_1006; // 通话结束，本机挂断

    public static final int EVENT_HANGUP_REJECT = 0x0000_1007; // 通话结束，拒绝接听
    public static final int EVENT_ANSWERED = 0x0000_1008; // 来电接听成功，通话开始
    /**
     * These two values are message ids for the private handler, not listener events; only
     * EVNET_CLOSE_HEAD_UP leads to an action there.
     */
    public static final int EVNET_START_INCALL_ACTIVITY = 0x0000_4010; // 启动通话界面
    public static final int EVNET_CLOSE_HEAD_UP = 0x0000_4011; // 关闭悬浮通知
    public static final int EVENT_ANSERED_FAILED = 0x0000_1014; // 来电接听失败
    public static final int EVENT_HANGUP = 0x0000_1012; // 触发挂断

    public static final int EVENT_HANGUP_MAXTALK = 0x0000_1013; // 达到时长上限挂断:
    public static final int EVENT_TCP_CONNECT_FAIL = 0x0000_1011; // TCP连接异常
    public static final int EVENT_HEADSET_PLUG_OUT = 0x0000_1010; // 耳机拔出
    public static final int EVENT_HEADSET_PLUG_IN = 0x0000_1009; // 耳机插入
    public static final int EVENT_NO_RECORD_AUDIO_PERMISSON = 0x0000_1015; // 没录音权限


    /**
     * The 0x2xxx codes are sent from the call-event branch (engine event 0) of switchEvent, each
     * paired with one or more engine reasons.
     */
    public static final int EVENT_CALL_OUT_START_COUNT = 0x0000_2001; // 呼出成功，给UI回调生成开始计时器
    public static final int EVENT_CALL_HANDLE_ERROR = 0x0000_2002;// 媒体协商失败
    public static final int EVENT_CALL_HANDLE_RTTP_TIMEOUT = 0x0000_2003;// RTPP连接超时
    public static final int EVENT_CALL_UPDATE_MEDIA_FAIL = 0x0000_2004;// 媒体更新失败
    public static final int EVENT_CALL_SERVER_ERROR = 0x0000_2005;// 服务器错误
    public static final int EVENT_CALL_HAVE_NOT_BALANCE = 0x0000_2006; // 余额不足
    public static final int EVENT_CALL_OPPSITE_IS_BUSY = 0x0000_2007; // 对方正忙
    public static final int EVENT_CALL_IN_BLACKLIST = 0x0000_2008; // 被拉黑消息
    public static final int EVENT_CALL_OPPSITE_REFUSE = 0x0000_2009; // 对方拒绝通话

    public static final int EVENT_CALL_REASON_TOO_SHORT = 0x0000_2011; // 被叫号码错误
    public static final int EVENT_CALL_REASON_NOT_FIND = 0x0000_2010; // 该用户不存在或不在线
    public static final int EVENT_CALL_REASON_CALLEEFROZEN = 0x0000_2012; // 被叫号码被冻结了
    public static final int EVENT_CALL_REASON_CALLERFROZEN = 0x0000_2013; // 主叫号码被冻结了
    public static final int EVENT_CALL_REASON_ACCOUNT_TIMEOUT = 0x0000_2014; // 主叫帐号过期

    public static final int EVENT_CALL_REASON_CALLEE_CANCEL = 0x0000_2015; // 主叫取消

    public static final int EVENT_CALL_REASON_FORBIDDEN_SELF = 0x0000_2016; // 不能拨打自己绑定号码

    public static final int EVENT_CALL_REQUEST_TIMEOUT = 0x0000_2017; // 请求超时

    public static final int EVENT_CALL_NETWORK_DISABLE = 0x0000_2018; // 网络类型不支持

    public static final int EVENT_CALL_UNREACHABLE = 0x0000_2019; // 消息路由不可达,VPS会话CallID不存在
    public static final int EVENT_CALL_CALLER_TIMEOUT = 0x0000_2020;// 被叫接听超时
    public static final int EVENT_CALL_REASON_CONNECT_FAIL = 0x0000_2021; // 无人接听

    public static final int EVENT_CALL_REASON_NotifyPeerNotFind = 0x0000_2022;// 没找到UID转直拨
    public static final int EVENT_CALL_REASON_NotifyPeerOffLine = 0x0000_2023; // 不在线转直拨
    public static final int EVENT_CALL_REASON_NotifyPeerTimeout = 0x0000_2024; // 超时转直拨

    public static final int EVENT_CALL_REASON_ISRINGING = 0x0000_2025; // 对方正在响铃
    public static final int EVENT_CALL_REASON_PROXYAUTH = 0x0000_2026; // Proxy鉴权失败

    public static final int EVENT_CALL_REASON_CONNECTING = 0x0000_2027; // 正在接通


    public static final int EVENT_CALL_ACCOUNT_UNKNOWN = 0x0000_2028; // 账户被冻结
    public static final int EVENT_CALL_ACCOUNT_BALANCE_UNKNOWM = 0x0000_2029; // 账户余额被冻结
    public static final int EVENT_CALL_ACCOUNT_DISABLE_CALL = 0x0000_2030;

    /*************
     * 电话空闲 = 0
     */
    public static final int STATE_IDLE = 0;
    /*************
     * 电话接通= 1
     */
    public static final int STATE_INCALL = 1;

    /*************
     * the action for UI
     */
    public static final int ACTIVITY_ACTION_HANGUP = 1;// 挂断电话
    public static final int ACTIVITY_ACTION_REJECT = 2;// 拒接电话
    public static final int ACTIVITY_ACTION_ANSWER = 3;// 接听电话
    /**
     * The volume and wired-headset actions have no case in handleUiEvent, so passing them there
     * does nothing.
     */
    public static final int ACTIVITY_ACTION_VOL_BTN_UP = 4;// 音量+键
    public static final int ACTIVITY_ACTION_VOL_BTN_DN = 5;// 音量-键
    public static final int ACTIVITY_ACTION_WIRED_HEADSET_IN = 6;// 耳机插入

	/*************
	 * UGO参数设置
	 */
    public static final int UGO_PARAMS_PHONE_BUSY = 100;


    public static final String TAG = USDKCallClient.TAG_USDK;
    /**
     * Read only in the hangup branch of switchEvent, where it or a registered listener lets the
     * shared report, tone-stop and dial-dispatch tail run.
     */
    private USDKIUIRefresh mUIRefresh = null;
    /**
     * Set to true at the end of UGo_device_init, after library load, engine init, config and log
     * setup; volatile so getIsLoaded on another thread sees the update.
     */
    private static volatile Boolean isLoadLibSuccess = false;
    /**
     * Set when the engine reports a switch to direct dialling (call reasons 80 to 82) and cleared
     * when the peer starts ringing (reason 98).
     */
    private boolean isDirectMethod = false;// 是否转直拨
    private int state = STATE_IDLE;
    /**
     * isAnswered and isReject let repeated answer or reject taps reach the engine only once. All
     * three flags are cleared when the engine reports a hangup (event 3), so the next call starts
     * fresh.
     */
    private boolean isAnswered = false;
    private boolean isHangUp = false;
    private boolean isReject = false;
    /**
     * isCallIn marks an incoming call, and isCallInNotAccept stays true until the engine reports
     * an answer result. While both are true, uploadReport skips the upload and only clears them;
     * outgoing calls upload because isCallIn starts false.
     */
    private boolean isCallIn = false;
    private boolean isCallInNotAccept = true;
    /**
     * Created lazily by the broadcast receiver and then reused, so its in-progress flag spans
     * successive disconnect broadcasts.
     */
    private ThreadUGOConnectState threadUGOConnectState;

    /**
     * Millisecond wall-clock stamps for the current call: resetTimeTag zeroes all four, event 2
     * sets time_ms_answer and event 3 sets time_ms_handup.
     */
    private long time_ms_push_arrived;
    private long time_ms_invite_arrived;
    private long time_ms_answer;
    private long time_ms_handup;

    /**
     * Shared quality-report collector; switchEvent and traceCallback write timings, hangup types,
     * call id and trace text into it, and uploadReport builds the payload from it.
     */
    private USDKCallQoSReport Qos = null; //通话质量上报埋点
    private USDKUGOOnCallEventListener onCallEventListener;

    /**
     * Only one listener is held. Registering replaces the previous one, and after unregistering,
     * distributeUiEvent2 has nobody to notify, so later events are only logged.
     */
    @Override
    public void registerOnCallEventListener(USDKUGOOnCallEventListener listener) {
        setOnCallEventListener(listener);
    }

    @Override
    public void unregisterOnCallEventListener() {
        setOnCallEventListener(null);
    }

    /**
     * Runs once, when the holder class is first loaded. USDKCallClient must already have a
     * context, or the TCP-state receiver is never registered for this instance. The handler field
     * is also built during construction, so the creating thread needs a Looper.
     */
    private USDKUGOServiceImpl() {
        Qos = USDKCallQoSReport.getInstance();
        resetTimeTag();
        /*TCP广播*/
        reigisterBrocast();
    }

    public static int getInviteTimeoutCount() {
        return InviteTimeoutCount;
    }

    public static void setInviteTimeoutCount(int count) {
        InviteTimeoutCount = count;
    }

    /**
     * Initialisation-on-demand holder: the JVM creates the instance once, on first access, without
     * explicit locking.
     */
    public static USDKUGOServiceImpl getInstance() {
        return SingletonStaticInternalClass.instance;
    }

    private static class SingletonStaticInternalClass {
        private static USDKUGOServiceImpl instance = new USDKUGOServiceImpl();
    }


    /**
     * Listens only for the action updataUgoConnectState. On Android 13 and later the receiver is
     * registered as not exported, so only this app's broadcasts reach it. A registration failure
     * is logged and the instance keeps working without TCP state updates.
     */
    private void reigisterBrocast() {
        Context context = USDKCallClient.getInstance().getContext();
        Logger.infoWithTag(TAG, "reigisterBrocast context =" + context);
        if (null != context) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("updataUgoConnectState");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(broadcastReceiver, filter);
                }
            } catch (Exception e) {
                Logger.infoWithTag(TAG, "reigisterBrocast e =" + e.getMessage());
            }
        }
    }

    /****************************
     * TCP连接状态广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Called on the main thread for each matching broadcast; null and other actions are
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Logger.infoWithTag(TAG, "broadcastReceiver 收到消息广播 action = " + action);
            if (null != action) {
                if ("updataUgoConnectState".equals(action)) {
                    if (threadUGOConnectState == null) {
                        threadUGOConnectState = new ThreadUGOConnectState();
                    }
                    threadUGOConnectState.handleState(intent);
                }
            }
        }
    };

    /**
     * Reports only whether UGo_device_init ran to its end; later engine failures do not change it.
     */
    public boolean getIsLoaded() {
        return isLoadLibSuccess;
    }

    private void resetTimeTag() {
        time_ms_push_arrived = 0l;
        time_ms_invite_arrived = 0l;
        time_ms_answer = 0l;
        time_ms_handup = 0l;
    }

    /**
     * Order matters here. The native library is loaded before any UGoManager call, this singleton
     * is registered as the callback before init, and the engine is initialised before config and
     * log settings are applied.
     */
    public void UGo_device_init(Context context) {
        UGoManager.loadLib();

        // Touching the holder's instance here creates the singleton if getInstance has not been
        // called yet.
        UGoManager.getInstance().setCallback(SingletonStaticInternalClass.instance);
        /*******
         * UGo Init
         */
        int platform = DeviceUtils.getPlatform(context);
        // The platform value passed to init comes from the device, while UGo_SetConfig below
        // writes a fixed platform value into the general config block.
        UGoManager.getInstance().pub_UGoInit(context, platform);
        /*******
         * 语音 Config 配置
         */
        UGo_SetConfig();

        /*******
         * Log 配置
         */
        UGoAPIParam.LogTracePara LogPrams = new UGoAPIParam.LogTracePara();
        LogPrams.level = 4;
        boolean mkDirsOK = false;
        // If building the directory path throws, the empty catch leaves LogPrams.path and
        // tracelevel at their initial values, and the log file is still configured below.
        try {

            File file = new File(FileHelper.getRootDir() + File.separator +
                    UserSession.getInstance().getAppIdOrDemo() + File.separator +
                    "lingphone_log" + File.separator);
            // mkDirsOK stays false when the directory already exists, so a false value in the log
            // line does not by itself mean creation failed.
            if (!file.exists()) {
                mkDirsOK = file.mkdirs();
            }

            LogPrams.path = file.getAbsolutePath() + File.separator;
            LogPrams.tracelevel = 40960;
            // create dir or file error
        } catch (Exception e) {

        }

        String uGoVersion = UGoManager.getInstance().pub_UGoGetVersion();
        Logger.infoWithTag(TAG, "引擎日志 mkDirsOK=" + mkDirsOK + " version=" + uGoVersion);
        UGoManager.getInstance().pub_UGoSetLogFile(LogPrams, 0);
        // Set even when the log directory setup failed, since that failure is swallowed above.
        isLoadLibSuccess = true;
    }

    /**
     * Applies three config blocks, chosen by the first argument together with the block type: 1
     * with TcpConfig, 0 with UGoConfig and 100 with MediaConfig.
     */
    private void UGo_SetConfig() {
 	    /*********
		  * TCP的配置参数
		  */
        UGoAPIParam.TcpConfig TColud_config = new UGoAPIParam.TcpConfig();
        // Engine TCP is disabled. Signalling from the engine is instead sent by sendCallback
        // through TcpManager, and link state is fed back through pub_UGoTcpUpdateState.
        TColud_config.tcp_enabled = false;
        UGoManager.getInstance().pub_UGoSetConfig(1, TColud_config, 0);

	/*******
		 * 加密方式、视频开关、传输协议、平台及用户信息配置
		 */
        UGoAPIParam.UGoConfig UGo_config = new UGoAPIParam.UGoConfig();
        UGo_config.rc4_enabled = true;
        UGo_config.video_enabled = false;
        UGo_config.pb_enabled = true;
        UGo_config.platform = 4;
        UGo_config.brand = "voicebrand";
        UGo_config.phone = "";
        UGo_config.uid = "";
        UGoManager.getInstance().pub_UGoSetConfig(0, UGo_config, 0);

	/*******
		 * 媒体配置：先取当前值，再开启 FEC
		 */
        UGoAPIParam.MediaConfig UGo_mediaconfig = new UGoAPIParam.MediaConfig();

        // Read-modify-write: the current media settings are fetched first, so turning on FEC
        // leaves every other media field at the engine's value rather than the MediaConfig
        // defaults.
        UGoManager.getInstance().pub_UGoGetConfig(100, UGo_mediaconfig, 0);

        UGo_mediaconfig.ucFecEnable = 1;

        UGoManager.getInstance().pub_UGoSetConfig(100, UGo_mediaconfig, 0);

    }

    /**
     * 返回通话网络质量的等级
     *
     * @return
     */
    public int getNetworkLevel() {
        // Queried from the engine on every call; nothing is cached here.
        return UGoManager.getInstance().pub_UGoGetSpeechNetworkLevel();
    }

    /**
     * Engine entry point for call events. The strReason argument arrives in switchEvent as
     * SrcDeviceID, where only the log line for unhandled events uses it.
     */
    @Override
    public void eventCallback(int iEvent, int iReason, String strReason, String strParam) {
        switchEvent(iEvent, iReason, strReason, strParam);
    }

    /**
     * 引擎待发送的数据：前4字节为头长度与体长度，之后依次为头、体，组包后经 TCP 发出
     */
    @Override
    public void sendCallback(byte[] data, int len) {
        // Frame layout: bytes 0-1 and 2-3 are big-endian lengths of the head and body, then the
        // head, then the body. Example: data = 00 03 00 02 h1 h2 h3 b1 b2 with len 9 gives headLen
        // 3, head = data[4..6], bodyLen 2 and body = data[7..8].
        int bodyIndex = 0;
        try {
            // A length whose top bit is set becomes negative as a short, so new byte[] throws and
            // the catch logs and drops the packet.
            short headLen = (short) ((short) (data[0] << 8) + (short) (data[1] & 0xff));
            short bodyLen = (short) ((short) (data[2] << 8) + (short) (data[3] & 0xff));
            byte[] head = new byte[headLen];
            int headIndex = 0;
            for (int k = 4; k < headLen + 4; k++) {
                head[headIndex] = data[k];
                headIndex++;
            }
            byte[] body = new byte[bodyLen];
            // The body copy runs up to len, not bodyLen. If more than bodyLen bytes follow the
            // head, the index overruns and the catch drops the packet; if fewer follow, the rest
            // of body stays zero.
            for (int k = headLen + 4; k < len; k++) {
                body[bodyIndex] = data[k];
                bodyIndex++;
            }
            // The head goes into the pack as its encoded part and the body as its raw part. The
            // message is then built from the pack's plain and encrypted byte arrays and their
            // lengths.
            RawDataPack dataPack = new RawDataPack();
            dataPack.setEncodedBytes(head);
            dataPack.setRawBytes(body);
            USDKYxMessage message = new USDKYxMessage(dataPack.getBytes(), dataPack.getEncryptedBytes(),
                    dataPack.getBytesLength(), dataPack.getEncryptedLength());
            // A failure anywhere in framing or sending is caught and logged; the engine is not
            // told.
            TcpManager.getInstance().sendPacket(message);
        } catch (Exception e) {
            Logger.error(TAG, "e=" + e.getMessage());
        }
    }

    /**
     * Only trace type 8192 is kept in the QoS record; every other trace type is dropped.
     */
    @Override
    public void traceCallback(String traceTag, String trace, int type) {
        // 8192 为信令跟踪
        if (type == 8192) {
            Qos.setSignalTrace(trace);
        }
    }

    /****************************************
     * 引擎事件分发
     */
    private void switchEvent(int iEvent, int iReason, String SrcDeviceID, String strParam) {
        // Dispatches on the engine event first, then on the reason. Most ending branches follow
        // one order: notify the listener, send the distributeUiEvent code, stop the prompt tone,
        // dispatch the dial state, then upload the report. The comments below point out branches
        // that leave steps out.
        Context context = USDKCallClient.getInstance().getContext();
        switch (iEvent) {
            case 0://呼叫事件
                switch (iReason) {
                    // Peer answered an outgoing call: QoS start and end-of-200 stamps are written
                    // before the listener hears ON_TALKING_LISTENER. No report is uploaded,
                    // because the call continues.
                    case 0:
                        Logger.infoWithTag(TAG, "呼叫事件 对方接听电话 iReason =" + iReason);
                        Qos.mUgocallinfo.setStart_time();
                        Qos.mAnswerinfo.setCall_answer(1);
                        Qos.mAnswerinfo.setEnd_call_200_time(System.currentTimeMillis());


                        distributeUiEvent2(ON_TALKING_LISTENER, iReason, "对方接听电话", strParam);
                        distributeUiEvent(EVENT_CALL_OUT_START_COUNT, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "对方接听电话");
                        break;
                    // Reasons 1, 2, 4, 16, 18 and 700 all show the same localized network-error
                    // text but keep their own codes. Reason 4 sends EVENT_CALL_SERVER_ERROR, the
                    // same code as reason 700.
                    case 1:
                        String tempChar = ResourceFinder.getString(context, "uxin_call_sdk_message_error_theothernetanomalies");
                        Logger.infoWithTag(TAG, "呼叫事件 媒体协商失败 iReason =" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, tempChar, strParam);
                        distributeUiEvent(EVENT_CALL_HANDLE_ERROR, null);
                        stopCallVoiceAudio();
                        dispatchDial(iReason, tempChar);
                        uploadReport();//上报通话消息数据
                        break;
                    case 2:
                        String tempChar2 = ResourceFinder.getString(context, "uxin_call_sdk_message_error_theothernetanomalies");
                        Logger.infoWithTag(TAG, "呼叫事件  RTPP 超时 iReason =" + iReason);
                        // Hangup types set here and in the branches below are numeric values
                        // stored in the QoS record for the report.
                        Qos.mHangupinfo.setHangup_type(3);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, tempChar2, strParam);
                        distributeUiEvent(EVENT_CALL_HANDLE_RTTP_TIMEOUT, null);
                        stopCallVoiceAudio();
                        dispatchDial(iReason, tempChar2);
                        uploadReport();//上报通话消息数据
                        break;
                    case 3:
                        Logger.infoWithTag(TAG, "呼叫事件 余额不足 iReason =" + iReason);
                        Qos.mHangupinfo.setHangup_type(11);

                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "余额不足", strParam);
                        distributeUiEvent(EVENT_CALL_HAVE_NOT_BALANCE, null);
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "余额不足");
                        uploadReport();//上报通话消息数据
                        break;
                    case 4:
                        String tempChar3 = ResourceFinder.getString(context, "uxin_call_sdk_message_error_theothernetanomalies");
                        Logger.infoWithTag(TAG, "呼叫事件 媒体更新失败 iReason =" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, tempChar3, strParam);
                        distributeUiEvent(EVENT_CALL_SERVER_ERROR, null);
                        stopCallVoiceAudio();
                        dispatchDial(iReason, tempChar3);
                        uploadReport();//上报通话消息数据
                        break;
                    case 5:
                        Qos.mHangupinfo.setHangup_type(7);
                        Logger.infoWithTag(TAG, "呼叫事件 对方正忙 iReason =" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "对方正忙", strParam);
                        distributeUiEvent(EVENT_CALL_OPPSITE_IS_BUSY, null);
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "对方正忙");
                        uploadReport();//上报通话消息数据
                        break;
                    // Reasons 6 and 480 share this branch. The listener always receives 6, while
                    // dispatchDial gets the raw value, so reason 480 reaches the listener as 6 and
                    // the dial callback as 480.
                    case 6:
                    case 480:
                        Logger.infoWithTag(TAG, "呼叫事件 对方拒绝接听 iReason =" + iReason);
                        Qos.mHangupinfo.setHangup_type(8);
                        distributeUiEvent2(ON_HANGUP_LISTENER, 6, "对方拒绝接听", strParam);
                        distributeUiEvent(EVENT_CALL_OPPSITE_REFUSE, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "对方拒绝接听");
                        uploadReport();//上报通话消息数据
                        break;
                    case 7:
                        Logger.infoWithTag(TAG, "呼叫事件 该用户不存在或不在线 iReason =" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "该用户不存在或不在线", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_NOT_FIND, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "该用户不存在或不在线");
                        uploadReport();//上报通话消息数据
                        break;
                    case 8:
                        Logger.infoWithTag(TAG, "呼叫事件 被叫号码错误 iReason =" + iReason);
                        Qos.mHangupinfo.setHangup_type(10);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "被叫号码错误", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_TOO_SHORT, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "被叫号码错误");
                        uploadReport();//上报通话消息数据
                        break;
                    case 9:
                        Logger.infoWithTag(TAG, "呼叫事件 被叫号码冻结 iReason =" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "被叫号码冻结", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_CALLEEFROZEN, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "被叫号码冻结");
                        uploadReport();//上报通话消息数据
                        break;
                    case 10:
                        Logger.infoWithTag(TAG, "呼叫事件 主叫帐号冻结 iReason =" + iReason);
                        Qos.mHangupinfo.setHangup_type(9);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "主叫帐号冻结", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_CALLERFROZEN, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "主叫帐号冻结");
                        uploadReport();//上报通话消息数据
                        break;
                    case 11:
                        Logger.infoWithTag(TAG, "呼叫事件 主叫帐号过期 iReason =" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "主叫帐号过期", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_ACCOUNT_TIMEOUT, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "主叫帐号过期");
                        uploadReport();//上报通话消息数据
                        break;
                    case 12:
                        Logger.infoWithTag(TAG, "呼叫事件  主叫取消iReason =" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "主叫取消", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_CALLEE_CANCEL, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "主叫取消");
                        uploadReport();//上报通话消息数据
                        break;
                    case 13:
                        Logger.infoWithTag(TAG, "呼叫事件  不能拨打自己绑定号码 iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "不能拨打自己绑定号码", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_FORBIDDEN_SELF, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "不能拨打自己绑定号码");
                        uploadReport();//上报通话消息数据
                        break;
                    case 14:
                        Logger.infoWithTag(TAG, "呼叫事件  请求超时 iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "请求超时", strParam);
                        distributeUiEvent(EVENT_CALL_REQUEST_TIMEOUT, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "请求超时");
                        uploadReport();//上报通话消息数据
                        break;
                    case 15:
                        Logger.infoWithTag(TAG, "呼叫事件  网络类型不支持 iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "网络类型不支持", strParam);
                        distributeUiEvent(EVENT_CALL_NETWORK_DISABLE, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "网络类型不支持");
                        uploadReport();//上报通话消息数据
                        break;
                    case 16:
                        String tempChar4 = ResourceFinder.getString(context, "uxin_call_sdk_message_error_theothernetanomalies");
                        Logger.infoWithTag(TAG, "呼叫事件 消息路由不可达 iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, tempChar4, strParam);
                        distributeUiEvent(EVENT_CALL_UNREACHABLE, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, tempChar4);
                        uploadReport();//上报通话消息数据
                        break;
                    // Reason 18 reuses EVENT_CALL_UNREACHABLE, so by that code alone the UI cannot
                    // tell it apart from reason 16.
                    case 18:
                        String tempChar5 = ResourceFinder.getString(context, "uxin_call_sdk_message_error_theothernetanomalies");
                        Logger.infoWithTag(TAG, "呼叫事件 VPS会话CallID不存在 iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, tempChar5, strParam);
                        distributeUiEvent(EVENT_CALL_UNREACHABLE, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, tempChar5);
                        uploadReport();//上报通话消息数据
                        break;
                    case 19:
                        Logger.infoWithTag(TAG, "呼叫事件 被叫接听超时 iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "对方无人接听", strParam);
                        distributeUiEvent(EVENT_CALL_CALLER_TIMEOUT, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "对方无人接听");
                        uploadReport();//上报通话消息数据
                        break;
                    case 20:
                        Logger.infoWithTag(TAG, "呼叫事件 无人接听 iReason=" + iReason);
                        // 停止铃声
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "无人接听", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_CONNECT_FAIL, null);
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "无人接听");
                        uploadReport();//上报通话消息数据
                        break;
                    // Reason 34 is only logged together with the static invite-timeout count; no
                    // listener, tone, dial or report step runs.
                    case 34:
                        int count = getInviteTimeoutCount();
                        Logger.infoWithTag(TAG, "电话挂断事件 inviteTimeout iReason=" + iReason + "  count=" + count);
                        break;
                    // Unlike the other failures in this switch, reason 40 here neither stops the
                    // prompt tone nor uploads a report.
                    case 40:
                        String handupMsg = ResourceFinder.getString(context, "uxin_call_sdk_message_error_theothernetanomalies");
                        Logger.infoWithTag(TAG, " iReason=" + iReason + " handupMsg=" + handupMsg);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, handupMsg, strParam);
                        distributeUiEvent(EVENT_NO_RECORD_AUDIO_PERMISSON, null);
                        dispatchDial(iReason, handupMsg);
                        break;
                    case 50:
                        String msg = ResourceFinder.getString(context, "uxin_call_sdk_message_error_permission");
                        Logger.infoWithTag(TAG, "呼叫事件 Proxy鉴权失败 iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, msg, strParam);
                        distributeUiEvent(EVENT_CALL_REASON_PROXYAUTH, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, msg);
                        uploadReport();//上报通话消息数据
                        break;
                    // Reasons 80 to 82 only mark the switch to direct dialling and send their
                    // distributeUiEvent code. The listener and the dial callback are not notified,
                    // and the call is not ended.
                    case 80:
                        // 80 没找到UID转直拨，81 不在线转直拨，82 超时转直拨
                        Logger.infoWithTag(TAG, "呼叫事件  没找到UID转直拨iReason=" + iReason);
                        isDirectMethod = true;
                        distributeUiEvent(EVENT_CALL_REASON_NotifyPeerNotFind, null);
                        break;
                    case 81:
                        Logger.infoWithTag(TAG, "呼叫事件 不在线转直拨 iReason=" + iReason);
                        isDirectMethod = true;
                        distributeUiEvent(EVENT_CALL_REASON_NotifyPeerOffLine, null);
                        break;
                    case 82:
                        Logger.infoWithTag(TAG, "呼叫事件 超时转直拨  iReason=" + iReason);
                        isDirectMethod = true;
                        distributeUiEvent(EVENT_CALL_REASON_NotifyPeerTimeout, null);
                        break;
                    // Connecting: the QoS start-of-200 stamp is taken here, and the end stamp is
                    // written later by reason 0. strParam may hold a JSON object whose callid is
                    // stored for the report; a parse error is printed and otherwise ignored.
                    case 97:
                        Logger.infoWithTag(TAG, "呼叫事件 正在接通 iReason=" + iReason + " param=" + strParam);
                        distributeUiEvent2(ON_CONNECTING_LISTENER, iReason, "正在接通", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_CONNECTING, strParam);
                        dispatchDial(iReason, "正在接通");
                        Qos.mAnswerinfo.setStart_call_200_time(System.currentTimeMillis());
                        if (strParam != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(strParam);
                                if (jsonObject.has("callid")) {
                                    String callid = jsonObject.getString("callid");
                                    Qos.setCallid(callid);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Ringing clears isDirectMethod and stores the receive time as a formatted
                    // string, unlike the millisecond stamps used elsewhere.
                    case 98:
                        Logger.infoWithTag(TAG, "呼叫事件 对方正在响铃 iReason=" + iReason + " param=" + strParam);
                        String temp = TimeFormatUtils.formatTime(System.currentTimeMillis());
                        Qos.mCallringinfo.setRecv_180_U2C_t(temp);
                        Qos.mHangupinfo.setHangupbeforering(0);
                        distributeUiEvent2(ON_RING_LISTENER, iReason, "对方正在响铃", strParam);
                        distributeUiEvent(EVENT_CALL_REASON_ISRINGING, null);
                        isDirectMethod = false;// 设置为false
                        dispatchDial(iReason, "对方正在响铃");
                        break;
                    // Reason 101 only stops the prompt tone; nothing is sent to the listener or
                    // the dial callback.
                    case 101:
                        Logger.infoWithTag(TAG, "呼叫事件 DirectMediaArrive iReason=" + iReason);
                        // 停止铃声
                        stopCallVoiceAudio();
                        break;
                    case 700:
                        String tempChar6 = ResourceFinder.getString(context, "uxin_call_sdk_message_error_theothernetanomalies");
                        Logger.infoWithTag(TAG, "呼叫事件 服务器错误 iReason =" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, tempChar6, strParam);
                        distributeUiEvent(EVENT_CALL_SERVER_ERROR, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, tempChar6);
                        uploadReport();
                        break;
                    case 10001:
                        Logger.infoWithTag(TAG, "呼叫事件 账户被冻结（0费率分钟数超过限制而冻结 iReason=" + iReason);
                        // 停止铃声
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "账户被冻结", strParam);
                        distributeUiEvent(EVENT_CALL_ACCOUNT_UNKNOWN, null);
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "账户被冻结");
                        uploadReport();
                        break;
                    case 10002:
                        Logger.infoWithTag(TAG, "呼叫事件 账户余额被冻结 iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "账户余额被冻结", strParam);
                        distributeUiEvent(EVENT_CALL_ACCOUNT_BALANCE_UNKNOWM, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "账户余额被冻结");
                        uploadReport();
                        break;
                    // Reason 10112 reuses the busy event code and hangup type 7, so anything
                    // reading those codes sees a busy peer; only the listener text differs.
                    case 10112:
                        Logger.infoWithTag(TAG, "呼叫事件 被拉黑消息 iReason =" + iReason);
                        Qos.mHangupinfo.setHangup_type(7);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "被拉黑", strParam);
                        distributeUiEvent(EVENT_CALL_OPPSITE_IS_BUSY, null);
                        // 停止铃声
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "被拉黑");
                        uploadReport();//上报通话消息数据
                        break;
                    // Time limit reached: the audio device is resumed instead of the prompt tone
                    // being stopped.
                    case 10502:
                        Logger.infoWithTag(TAG, "电话挂断事件 此次通话已达时长上限 iReason=" + iReason);
                        audioResume();
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "此次通话已达时长上限", strParam);
                        distributeUiEvent(EVENT_HANGUP_MAXTALK, null);
                        dispatchDial(iReason, "此次通话已达时长上限");
                        uploadReport();
                        break;
                    // Any unhandled call reason is treated as an ending with unknown cause: hangup
                    // type 14, unknown-reason listener text, and EVENT_CALL_SUCCESS as the
                    // distributeUiEvent code.
                    default:
                        Logger.infoWithTag(TAG, "呼叫事件 未知或者未处理 iReason=" + iReason);
                        Qos.mHangupinfo.setHangup_type(14);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "未知原因", strParam);
                        distributeUiEvent(EVENT_CALL_SUCCESS, null);
                        stopCallVoiceAudio();
                        dispatchDial(iReason, "未知原因");
                        uploadReport();
                        break;
                }
                break;
            // Incoming call: both flags are set, so uploadReport skips the report until an answer
            // result arrives. strParam must be JSON with fuid and fphone. Any parse failure or
            // missing key is logged, the incoming screen is not started, and the flags stay set.
            case 1://被叫来电
                if (iReason == 0) {
                    isCallIn = true;
                    isCallInNotAccept = true;
                    try {
                        JSONObject jsonObject = new JSONObject(strParam);
                        startActAndVoiceStreamInit(jsonObject.getString("fuid"), jsonObject.getString("fphone"));
                        Logger.infoWithTag(TAG, "电话呼入事件 接收到来电消息: iReason=" + iReason + "   jsonObject.toString()=" + jsonObject.toString());
                    } catch (Exception e) {
                        Logger.infoWithTag(TAG, "e = " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;
            /***
             * 电话接听，成功或失败时收到
             */
            case 2://被叫接听;
                // Cleared for every answer result, so any report after this point is uploaded.
                isCallInNotAccept = false;
                try {
                    Logger.infoWithTag(TAG, "电话接听事件 电话接听。停止响铃 iReason=" + iReason);
                    // Reason 0 means the answer succeeded: timing goes to QoS and the call
                    // continues without a report. Any other reason ends the call and uploads the
                    // report at once.
                    if (iReason == 0) {
                        time_ms_answer = System.currentTimeMillis();
                        //通话开始
                        Qos.mUgocallinfo.setStart_time();
                        Qos.mAnswerinfo.setCall_answer(1);
                        Qos.mAnswerinfo.setEnd_call_200_time(time_ms_answer);
                        Logger.infoWithTag(TAG, "开始通话时间" + (time_ms_answer - time_ms_push_arrived));
                        distributeUiEvent(EVENT_ANSWERED, null);
                        distributeUiEvent2(ON_TALKING_LISTENER, iReason, "通话状态", strParam);
                    } else {
                        Logger.infoWithTag(TAG, "通话开始失败" + iReason);
                        // 通话失败
                        distributeUiEvent(EVENT_ANSERED_FAILED, null);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "通话失败", strParam);
                        uploadReport();//上报通话消息数据
                    }
                } catch (Exception e) {
                    Logger.infoWithTag(TAG, "电话呼入电话接听 e=" + e.getMessage());
                }

                // Placed after the try block, so the tone stops for both answer outcomes and after
                // a caught exception.
                stopCallVoiceAudio();
                break;

            /***
             * 电话挂断
             */
            case 3:
                // Engine hangup: the UI guard flags are cleared first so the next call's answer
                // and reject actions are accepted again. EVENT_HANGUP is sent before the
                // reason-specific event.
                time_ms_handup = System.currentTimeMillis();
                isAnswered = false;
                isHangUp = false;
                isReject = false;
                String strReason = "";
                distributeUiEvent(EVENT_HANGUP, null);
                switch (iReason) {
                    case 30:
                        strReason = "自己挂断";
                        Logger.infoWithTag(TAG, " iReason=" + iReason);
                        audioResume();
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "自己挂断", strParam);
                        distributeUiEvent(EVENT_HANGUP_MYSELF, null);
                        break;
                    case 31:
                        strReason = "对方挂断";
                        Logger.infoWithTag(TAG, "电话挂断事件 对方挂断 iReason=" + iReason);
                        // The head-up notification is closed through the handler, so dismiss runs
                        // on the handler's Looper thread rather than the engine callback thread.
                        Message message = Message.obtain(handler);
                        message.what = EVNET_CLOSE_HEAD_UP;
                        handler.sendMessage(message);
                        // 停止铃声
                        stopRing();
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "对方挂断", strParam);
                        distributeUiEvent(EVENT_PEER_HANGUP, null);
                        Qos.mHangupinfo.setHangup_type(5);
                        break;
                    // Reason 0 sends the same UI code as a peer hangup (EVENT_PEER_HANGUP), but
                    // with a timeout message and no hangup type.
                    case 0:
                        strReason = "通话已超时，请稍后重试";
                        Logger.infoWithTag(TAG, "电话挂断事件 异常挂断 iReason=" + iReason);
                        Message messageTCPFai = Message.obtain(handler);
                        messageTCPFai.what = EVNET_CLOSE_HEAD_UP;
                        handler.sendMessage(messageTCPFai);
                        // 停止铃声
                        stopRing();
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, strReason, strParam);
                        distributeUiEvent(EVENT_PEER_HANGUP, null);
                        break;
                    case 99:
                        strReason = "未知错误";
                        Logger.infoWithTag(TAG, " iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "未知错误", strParam);
                        distributeUiEvent(EVENT_HANGUP_OTHER, null);
                        break;
                    case 6:
                        strReason = "拒绝接听";
                        Logger.infoWithTag(TAG, "电话挂断事件 拒绝接听 iReason=" + iReason);
                        // 停止铃声
                        stopRing();
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, strReason, strParam);
                        distributeUiEvent(EVENT_HANGUP_REJECT, null);
                        Qos.mHangupinfo.setHangup_type(8);
                        break;
                    // Reason 40 waits 2 seconds on a new thread, then notifies and dispatches by
                    // itself. The return skips the shared tail below, so no hangup reason is
                    // recorded and no report is uploaded for it.
                    case 40:
                        final String handUpMsg = ResourceFinder.getString(context, "uxin_call_sdk_message_error_permission");
                        Logger.infoWithTag(TAG, " iReason=" + iReason);
                        // 延迟2秒后通知，并且不走下面的统一挂断处理
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.currentThread();
                                    Thread.sleep(2000);

                                    distributeUiEvent2(ON_HANGUP_LISTENER, 40, handUpMsg, strParam);
                                    distributeUiEvent(EVENT_NO_RECORD_AUDIO_PERMISSON, null);
                                    stopCallVoiceAudio();
                                    dispatchDial(40, handUpMsg);
                                } catch (Exception e) {
                                    Logger.error(TAG, "40异常 e=" + e.getLocalizedMessage());
                                }
                            }
                        }).start();
                        return;
                    // The hangup type stored here is the reason value itself, unlike the small
                    // type codes set in the other branches.
                    case 10502:
                        strReason = "此次通话已达时长上限";
                        Logger.infoWithTag(TAG, "电话挂断事件 此次通话已达时长上限 iReason=" + iReason);
                        Qos.mHangupinfo.setHangup_type(10502);
                        // 停止铃声
                        audioResume();
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "此次通话已达时长上限", strParam);
                        distributeUiEvent(EVENT_HANGUP_MAXTALK, null);
                        break;
                    // Any other hangup reason is reported as a network error with hangup type 14.
                    default:
                        strReason = "网络异常，请稍后重试";
                        Logger.error(TAG, "电话挂断事件, 未知挂断  iReason=" + iReason);
                        distributeUiEvent2(ON_HANGUP_LISTENER, iReason, "网络异常，请稍后重试", strParam);
                        distributeUiEvent(EVENT_HANGUP_OTHER, null);
                        Qos.mHangupinfo.setHangup_type(14);
                        break;
                }
                // Shared tail for all hangup reasons except 40: it records the raw reason, uploads
                // the report, stops the tone and dispatches the dial state. It runs only if
                // mUIRefresh or a listener is present; with neither, the call ends without a
                // report.
                if (null != mUIRefresh
                        || onCallEventListener != null) {
                    Qos.mHangupinfo.setHangup_reason(iReason);
                    uploadReport();
                    stopCallVoiceAudio();
                    dispatchDial(iReason, strReason);
                }
                break;

            /**
             * 通话网络质量变化
             */
            case 4:
                // Reason 2 shows the poor-network indicator and every other reason hides it. The
                // listener gets the visibility code in the reason slot, not the engine reason.
                if (iReason == 2) {
                    // 网络动态监测
                    distributeUiEvent2(ON_OTHER_LISTENER, EVENT_ANSWERED_NET_ERROR_VISIBLE, "当前通话网络状态不佳", strParam);
                    distributeUiEvent(EVENT_ANSWERED_NET_ERROR_VISIBLE, null);

                } else {
                    distributeUiEvent2(ON_OTHER_LISTENER, EVENT_ANSWERED_NET_ERROR_INVISIBLE, "", strParam);
                    distributeUiEvent(EVENT_ANSWERED_NET_ERROR_INVISIBLE, null);
                }
                break;
            // One-way media is only recorded for the report: direction 1 for uplink here and 2 for
            // downlink below, each with the engine reason.
            case 5://UP RTP single pass
                Logger.infoWithTag(TAG, "两种单通状态事件 UP RTP single pass iReason=" + iReason);
                Qos.mSinglemediainfo.setSingle_pass(1, iReason);
                break;
            case 6://DN RTP single pass
                Logger.infoWithTag(TAG, "两种单通状态事件 DN RTP single pass iReason=" + iReason);
                Qos.mSinglemediainfo.setSingle_pass(2, iReason);
                break;
            // Of the engine errors, only reason 40 acts: it asks the engine to hang up with reason
            // 40, which the hangup branch above handles with a delayed notification.
            case 13://引擎异常
                Logger.infoWithTag(TAG, "iEvent=" + iEvent + "  引擎内部异常");
                switch (iReason) {
                    case 40:
                        Logger.infoWithTag(TAG, "iReason=" + iReason + " 没录音权限或者获取音频设备异常");
                        hangupCall(40);
                        break;
                    default:
                        break;
                }
                break;
            default:
                Logger.infoWithTag(TAG, "未处理Event call event:Event (" + String.valueOf(iEvent) + ") "
                        + "Reason (" + String.valueOf(iReason) + ") msg (" + SrcDeviceID
                        + ")PARAM:" + strParam);
                break;
        }

    }//调度事件结束

    /*************停止提示音 */
    public static void stopCallVoiceAudio() {
        // Static, so it can be called without the instance. A negative engine return is logged and
        // otherwise ignored, and exceptions are swallowed, so callers never see a failure.
        try {
            int iRet = UGoManager.getInstance().pub_UGoStopFile();
            Logger.error(TAG, "UGo 挂断电话&被叫接听电话&主叫拨打对方接听电话  停止铃声iRet=" + iRet);
            if (iRet < 0) {
                Logger.error(TAG, "Can't stop audio file!!!");
                Logger.error(TAG, "UGo 出错不能停止响铃");
            }
        } catch (Exception e) {
            Logger.error(TAG, "停止铃声 异常=" + e.getLocalizedMessage());
        }

    }

    /*************播放提示音 */
    private static void playCallVoiceAudio(int iAudioCode) {
        // Does nothing when USDKCallClient has no context.
        Context context = USDKCallClient.getInstance().getContext();
        if (context != null) {
            AudioPlayer.getInstance(context).startPlayer(context, iAudioCode);
        }
    }

    /**
     * Stops the ring on a new thread, so the caller (switchEvent) returns before the audio device
     * work finishes.
     */
    private void stopRing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioDeviceManager.getInstance().stopRing(true);
            }
        }).start();
    }

    /* 恢复音频设备 */
    private void audioResume() {
        // Resumes the audio device on a new thread; the self-hangup and time-limit endings use it
        // instead of stopping the tone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioDeviceManager.getInstance().audioDeviceResume();
            }
        }).start();
    }

    /**
     * 上报通话质量数据；来电未接听时只重置标记，不上报
     */
    public void uploadReport() {
        // An incoming call with no answer result only resets both flags and uploads nothing, so
        // the next call starts with clean flags.
        if (isCallIn && isCallInNotAccept) {
            isCallInNotAccept = false;
            isCallIn = false;
            Logger.error("TAG_REPORT", "电话呼入并且没接听 ");
        } else {
            // The upload runs on its own thread, and each step is guarded separately. If reading
            // the E-model value or phone info fails, the report is still built; if building fails,
            // an empty string is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UGoAPIParam.EmodelValue emodelValue = new UGoAPIParam.EmodelValue();
                        UGoManager.getInstance().pub_UGoGetEmodelValue(emodelValue);
                        Qos.setEmodelValue(emodelValue);
                        // Spaces are removed from brand and model. The OS release is URL-encoded
                        // with the one-argument URLEncoder.encode, which uses the platform default
                        // charset.
                        Qos.mPhoneinfo.setPhoneinfo(Build.BRAND.replaceAll(" ", ""),
                                Build.MODEL.replaceAll(" ", ""), URLEncoder.encode(Build.VERSION.RELEASE),
                                USDKCallClient.UXIN_CALL_APP_VERSION, UGoManager.getInstance().pub_UGoGetVersion());
                    } catch (Exception e) {
                        Logger.error("TAG_REPORT", "上报通话数据异常 e1=" + e.getLocalizedMessage());
                    }
                    Context context = UserSession.getInstance().getContext();
                    String callData = "";
                    try {
                        // The payload is built from everything switchEvent and traceCallback
                        // stored in Qos during the call.
                        callData = Qos.MakeupReport_Save_Clean();
                        Logger.infoWithTag("TAG_REPORT", "callData=" + callData);
                    } catch (Exception e) {
                        Logger.error("TAG_REPORT", "上报通话数据异常 e2=" + e.getLocalizedMessage());
                    }
                    // The upload result is only logged; a failure is not retried here.
                    UsdkHttpApi.getInstance().reportData(context, callData, new IUSDKHttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Logger.infoWithTag("TAG_REPORT", "onSuccess result=" + result);
                        }

                        @Override
                        public void onFailed(Object result) {
                            Logger.infoWithTag("TAG_REPORT", "onFailed result=" + result);
                        }
                    });
                }
            }).start();
        }
    }

    public void distributeUiEvent(int iEvent, Object Obj) {
    }


    /**
     * 通知通话事件监听者。iEvent：4118 正在接通，4119 对方响铃，4120 通话中，4121 呼叫失败或挂断，4122 通话网络状态
     */
    public void distributeUiEvent2(int iEvent, int iReason, String strReason, String strParam) {
        // Each call wraps the four values in a new OnCallEventParam and invokes the listener on
        // the calling thread. For switchEvent that is the engine callback thread, or the delay
        // thread for hangup reason 40.
        if (onCallEventListener != null) {
            OnCallEventParam ugoCallParams = new OnCallEventParam(iEvent, iReason, strReason, strParam);
            onCallEventListener.onCallEventListener(ugoCallParams);
        } else {
            Logger.error(USDKCallClient.TAG_USDK, "onCallEventListener = " + onCallEventListener);
        }
    }

    /*************
     * 通话操作
     ***************/
    private void answerCall() {
        // Order: stop the ring, tell the engine to answer, then claim the audio device, all off
        // the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioDeviceManager.getInstance().stopRing(true);
                UGoManager.getInstance().pub_UGoAnswer();
                AudioDeviceManager.getInstance().audioDeviceOccupy(0);
            }
        }).start();
    }

    /**
     * @param reason 挂断原因码
     */
    private void hangupCall(final int reason) {
        // The reason goes straight to the engine. handleUiEvent passes 30 and the engine-error
        // branch passes 40, and the hangup branch of switchEvent has a case for each.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioDeviceManager.getInstance().stopRing(true);
                UGoManager.getInstance().pub_UGoHangup(reason);
            }
        }).start();
    }

    /*************拒接电话*/
    private void rejectCall() {
        // Reject is a hangup with reason 6, which the hangup branch of switchEvent maps to
        // EVENT_HANGUP_REJECT.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioDeviceManager.getInstance().stopRing(true);
                UGoManager.getInstance().pub_UGoHangup(6);
            }
        }).start();
    }


    /**
     * Passes the flag to the audio routing policy on a new thread. Errors are only logged, so the
     * caller gets no result.
     */
    public void setSpearker(final boolean open) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    AudioDeviceManager.getInstance().updateAudioRoutingPolicy(open);

                } catch (Exception e) {
                    Logger.error(TAG, "e = " + e.getMessage());
                }

            }
        }).start();
    }

    /**
     * The flag goes to pub_UGoSetMicMute unchanged, on a new thread, and errors are only logged.
     */
    public void setMute(final boolean open) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    UGoManager.getInstance().pub_UGoSetMicMute(open);

                } catch (Exception e) {
                    Logger.error(TAG, "e = " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 处理界面操作
     *
     * @param action
     */
    public void handleUiEvent(int action) {
        // Hangup sends reason 30 every time it is requested. Reject and answer send at most one
        // command each until a hangup event clears their flags.
        switch (action) {
            case ACTIVITY_ACTION_HANGUP:
                isHangUp = true;
                hangupCall(30);
                break;
            case ACTIVITY_ACTION_REJECT:
                if (isReject == false) {
                    isReject = true;
                    rejectCall();
                }
                break;
            case ACTIVITY_ACTION_ANSWER:
                if (isAnswered == false) {
                    isAnswered = true;
                    answerCall();
                }
                break;
            default:
                break;
        }
    }

    // 启动通话界面
    public void StartInCallActivity(Context context, final String ugoParamsActivity, String uid, String phone) {
        // An empty activity name skips the launch entirely. Otherwise the name is not used
        // further, since the dial manager gets only the context, uid and phone.
        if (!TextUtils.isEmpty(ugoParamsActivity)) {
            sendStartCallActivityIntent(context, ugoParamsActivity, uid, phone);
        }
    }

    private void sendStartCallActivityIntent(final Context context, final String ugoParamsActivity, final String uid, final String phone) {
        USDKDialManagerDefault.getInstance().dispatcherOnDialEventCustomized(context, uid, phone);
    }

    /**
     * The in-call UI is started on the calling thread first. Then, on a new thread, one network
     * code sets both the engine's HD-voice SDP mode and the QoS net mode.
     */
    private void startActAndVoiceStreamInit(final String uid, final String phone) {
        StartInCallActivity(USDKCallClient.getInstance().getContext(), USDKApi.getInstance().getInCallActivity(), uid, phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int netMode = NetworkUtils.getNetworkTypeCode(USDKCallClient.getInstance().getContext());
                    UGoManager.getInstance().pub_UGoHDVoiceSDPMode(netMode);
                    Qos.setNetmode(netMode);

                } catch (Exception e) {
                    Logger.error(TAG, "EVNET_START_INCALL_ACTIVITY异常 e=" + e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * The state callback is looked up on every call, so a callback replaced on the dial manager
     * takes effect from the next event on.
     */
    private void dispatchDial(int iReason, String strReason) {
        USDKDialStateCallbackI mStateCb = USDKDialManagerDefault.getInstance().getStateCallback();
        DispatchDialEvent.dispatchDial(new DispatchDialEvent(iReason, strReason, mStateCb));
    }

    /**
     * UGo 初始化.
     *
     * @param context
     */
    public boolean initUGo(Context context) {
        // Always returns true; an exception or error from init propagates instead of producing
        // false.
        UGo_device_init(context);
        AudioDeviceManager.getInstance().init();
        return true;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the singleton.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case EVNET_START_INCALL_ACTIVITY:

                    break;
                // Only this message id does work; the dismissal runs on the handler's Looper
                // thread.
                case EVNET_CLOSE_HEAD_UP:
                    HeadUpNotifier.getInstance().dismiss();
                    break;
            }
        }
    };

    public USDKUGOOnCallEventListener getOnCallEventListener() {
        return onCallEventListener;
    }

    public void setOnCallEventListener(USDKUGOOnCallEventListener onCallEventListener) {

        this.onCallEventListener = onCallEventListener;
    }

    /**
     * 处理 TCP 连接状态变化并通知引擎
     */
    class ThreadUGOConnectState {
        /**
         * Prevents a second delayed disconnect check from starting while one is running; it is
         * read and written only through the synchronized accessors.
         */
        public boolean isHandleStating = false;

        public void handleState(Intent intent) {
            // A missing extra defaults to 1, a non-zero state, which is passed straight to the
            // engine.
            final int connect_state = intent.getIntExtra("updataUgoConnectStateKey", 1);
            Logger.infoWithTag(TAG, "connect_state=" + connect_state);
            if (0 != connect_state) {
                // 非断开状态，直接通知引擎
                UGoManager.getInstance().pub_UGoTcpUpdateState(connect_state);
            } else {

                //执行操作状态
                boolean isHandding = isHandleStating();

                Logger.infoWithTag(TAG, "isHandding=" + isHandding);
                // While a check is running, further disconnect broadcasts are dropped; the worker
                // clears the flag when it finishes.
                if (!isHandding) {

                    setHandleStating(true);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Engine states 3 and 2 are treated as in-call or ringing. In those
                            // states the disconnect is held back for 15 seconds and sent only if
                            // TcpManager still reports no connection, so a quick reconnect never
                            // reaches the engine as a drop.
                            int ugo_state = UGoManager.getInstance().pub_UGoGetState();
                            //通话或响铃中断线：延迟15秒，仍未连上再通知引擎
                            if (connect_state == 0 && (ugo_state == 3
                                    || ugo_state == 2)) {
                                try {
                                    Logger.infoWithTag(TAG, "通话或响铃中TCP断连，Start 延迟通知UGo，当前ugo_state " + String.valueOf(ugo_state));
                                    Thread.currentThread();
                                    Thread.sleep(15 * 1000);
                                } catch (InterruptedException e) {
                                    Logger.infoWithTag(TAG, "延迟异常，通知组件，TCP连接状态connect_state= " + String.valueOf(connect_state));
                                    UGoManager.getInstance().pub_UGoTcpUpdateState(connect_state);
                                }
                                if (!TcpManager.getInstance().isConnected()) {
                                    Logger.infoWithTag(TAG, "延迟完成，TCP还未连上，通知组件TCP连接状态connect_state=" + String.valueOf(connect_state));
                                    UGoManager.getInstance().pub_UGoTcpUpdateState(connect_state);
                                }
                            }
                            //不在通话或响铃中：仅记录日志
                            else {
                                // Outside ringing or a call, the disconnect is only logged; the
                                // engine is not told.
                                Logger.infoWithTag(TAG, "pub_UGoTcpUpdateState | 不在通话或响铃中，直接通知组件，TCP连接状态connect_state=" + connect_state + " ugo_state =" + ugo_state);
                            }
                            // Cleared on every path of the worker, so the next disconnect
                            // broadcast can start a new check.
                            setHandleStating(false);
                        }
                    }).start();

                }

            }

        }

        public synchronized boolean isHandleStating() {
            return isHandleStating;
        }

        public synchronized void setHandleStating(boolean isHandleStating) {
            this.isHandleStating = isHandleStating;
        }
    }

}

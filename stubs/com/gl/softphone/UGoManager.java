/*
 * Stand-in for the UGo native VoIP engine (a JNI library with no public artifact). It keeps the
 * state the SDK sets (configs, TCP and system state, mute, speaker) and does the engine's work on
 * TCP frames in the format the stand-in server (standin.SdkServer) speaks:
 *   2-byte head length, 2-byte body length, head, body;
 *   head = UTF-8 JSON {"type","op","sn","enc","cpstp"}; body = UTF-8 JSON (Base64 when enc is 1).
 * Call signalling (type 10) goes out through IUGoCallbacks.sendCallback (sendSignal) and comes in
 * through pub_UGoTcpRecvMsg, which hands each signal to onSignal; engine events reach the SDK
 * through IUGoCallbacks.eventCallback. Media (audio) is not carried.
 */
package com.gl.softphone;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class UGoManager {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Frame type of call signalling. */
    public static final int TYPE_SIGNAL = 10;
    private static final UGoManager INSTANCE = new UGoManager();

    /** The SDK side of the engine. */
    public interface IUGoCallbacks {
        void eventCallback(int event, int reason, String reasonText, String param);

        void sendCallback(byte[] data, int length);

        void traceCallback(String tag, String trace, int type);
    }

    private IUGoCallbacks callback;
    private final Map<Integer, Object> configs = new HashMap<>();
    private int tcpState;
    private int systemState;
    private int natNetType = -1;
    private int state;
    private boolean micMute;
    private boolean speakerOn;
    private int sn;

    public static void loadLib() {
        // nothing native to load
    }

    public static UGoManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(IUGoCallbacks callback) {
        this.callback = callback;
    }

    private Context context;

    public int pub_UGoInit(Context context, int platform) {
        this.context = context.getApplicationContext();
        return 0;
    }

    public String pub_UGoGetVersion() {
        return "ugo-standin-1";
    }

    public int pub_UGoSetLogFile(UGoAPIParam.LogTracePara para, int flag) {
        return 0;
    }

    /** Types: 0 UGoConfig, 1 TcpConfig, 2 IceConfig, 3 RtppSrvConfig, 100 MediaConfig. */
    public synchronized int pub_UGoSetConfig(int type, Object config, int flag) {
        configs.put(type, config);
        return 0;
    }

    public synchronized int pub_UGoGetConfig(int type, Object config, int flag) {
        Object stored = configs.get(type);
        if (stored instanceof UGoAPIParam.MediaConfig && config instanceof UGoAPIParam.MediaConfig) {
            ((UGoAPIParam.MediaConfig) config).ucFecEnable = ((UGoAPIParam.MediaConfig) stored).ucFecEnable;
        }
        return stored == null ? -1 : 0;
    }

    public synchronized Object getConfig(int type) {
        return configs.get(type);
    }

    /** 0 down, 1 connected the first time, 2 connected again. */
    public int pub_UGoTcpUpdateState(int state) {
        tcpState = state;
        return 0;
    }

    public int getTcpState() {
        return tcpState;
    }

    /** 0 no phone call, 1 a phone call is on. */
    public int pub_UGoUpdateSystemState(int state) {
        systemState = state;
        return 0;
    }

    public int getSystemState() {
        return systemState;
    }

    public int pub_UGoDetectNatType(int netType) {
        natNetType = netType;
        return 0;
    }

    public int getNatNetType() {
        return natNetType;
    }

    /** A frame head to its JSON text. */
    public String pub_UgoImHeaderDecode(UGoAPIParam.ImPbPara para) {
        return new String(para.pb_buf, 0, para.pb_length, UTF8);
    }

    /** A frame body to its JSON text (kind 3: login result). */
    public String pub_UgoImBodyDecode(UGoAPIParam.ImPbPara para, int kind) {
        return new String(para.pb_buf, 0, para.pb_length, UTF8);
    }

    /** JSON text to a frame body (kind 2: login). */
    public int pub_UgoImBodyEncode(String text, int kind, UGoAPIParam.ImPbPara out) {
        out.pb_buf = text.getBytes(UTF8);
        out.pb_length = out.pb_buf.length;
        return 0;
    }

    /**
     * A frame the server sent (head length, body length, head, body); call signals go to onSignal.
     */
    public int pub_UGoTcpRecvMsg(int length, byte[] data) {
        try {
            int headLength = (data[0] & 0xff) << 8 | (data[1] & 0xff);
            int bodyLength = (data[2] & 0xff) << 8 | (data[3] & 0xff);
            JSONObject head = new JSONObject(new String(data, 4, headLength, UTF8));
            if (head.optInt("type") == TYPE_SIGNAL && bodyLength > 0) {
                onSignal(head, new JSONObject(new String(data, 4 + headLength, bodyLength, UTF8)));
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A call signal from the server (its "cmd" says which), turned into the engine's events:
     * progress -> (0, 97) connecting, ring -> (0, 98), answer -> (0, 0) talking, invite -> (1, 0)
     * an incoming call {"fuid","fphone"}, hangup -> the end of the call by its "cause" (see
     * HANGUP_CAUSES): before the answer a call event (0, reason), after it a hang-up (3, reason).
     */
    protected void onSignal(JSONObject head, JSONObject signal) {
        trace("recv " + signal.optString("cmd") + " " + signal.optString("callid") + " " + signal.optString("cause"));
        String cmd = signal.optString("cmd");
        String param = signal.toString();
        if ("invite".equals(cmd)) {
            if (state != STATE_IDLE) {
                sendSignal("hangup", put(new JSONObject(), "callid", signal.optString("callid"), "cause", "busy"));
                return;
            }
            callId = signal.optString("callid");
            incoming = true;
            state = STATE_RINGING;
            event(1, 0, "", param);
        } else if (state == STATE_IDLE || !signal.optString("callid").equals(callId)) {
            return; // a signal of a call that is over
        } else if ("progress".equals(cmd)) {
            event(0, 97, "", param);
        } else if ("ring".equals(cmd)) {
            state = STATE_RINGING;
            event(0, 98, "", param);
        } else if ("answer".equals(cmd)) {
            state = STATE_TALKING;
            event(0, 0, "", param);
        } else if ("hangup".equals(cmd)) {
            boolean talking = state == STATE_TALKING || incoming;
            state = STATE_IDLE;
            Integer reason = HANGUP_CAUSES.get(signal.optString("cause"));
            event(talking ? 3 : 0, reason == null ? 99 : reason, "", param);
        }
    }

    /** Causes of a hang-up the server tells, with the engine's reason codes. */
    public static final Map<String, Integer> HANGUP_CAUSES = new HashMap<>();

    static {
        HANGUP_CAUSES.put("bye", 31);
        HANGUP_CAUSES.put("reject", 6);
        HANGUP_CAUSES.put("busy", 5);
        HANGUP_CAUSES.put("notfound", 7);
        HANGUP_CAUSES.put("badnumber", 8);
        HANGUP_CAUSES.put("noanswer", 20);
        HANGUP_CAUSES.put("unauthorized", 50);
        HANGUP_CAUSES.put("maxtime", 10502);
    }

    private static JSONObject put(JSONObject json, Object... keyValues) {
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            // a null key is ignored
        }
        return json;
    }

    /** Signalling trace (type 8192), which the SDK keeps for the call quality report. */
    private void trace(String text) {
        if (callback != null) {
            callback.traceCallback("ugo", text, 8192);
        }
    }

    /** Sends a call signal {"cmd": cmd, ...fields} to the server through sendCallback. */
    protected synchronized void sendSignal(String cmd, JSONObject fields) {
        try {
            JSONObject body = fields == null ? new JSONObject() : fields;
            body.put("cmd", cmd);
            trace("send " + cmd + " " + body.optString("callid"));
            byte[] head = new JSONObject().put("type", TYPE_SIGNAL).put("op", 0).put("sn", sn++)
                    .put("enc", 0).toString().getBytes(UTF8);
            byte[] payload = body.toString().getBytes(UTF8);
            byte[] frame = new byte[4 + head.length + payload.length];
            frame[0] = (byte) (head.length >> 8);
            frame[1] = (byte) head.length;
            frame[2] = (byte) (payload.length >> 8);
            frame[3] = (byte) payload.length;
            System.arraycopy(head, 0, frame, 4, head.length);
            System.arraycopy(payload, 0, frame, 4 + head.length, payload.length);
            if (callback != null) {
                callback.sendCallback(frame, frame.length);
            }
        } catch (Exception e) {
            // JSONObject.put fails only on a null key
        }
    }

    /** Tells the SDK an engine event. */
    protected void event(int event, int reason, String reasonText, String param) {
        if (callback != null) {
            callback.eventCallback(event, reason, reasonText, param);
        }
    }

    // ----- calls -----

    public static final int STATE_IDLE = 0;
    public static final int STATE_DIALLING = 1;
    public static final int STATE_RINGING = 2;
    public static final int STATE_TALKING = 3;
    private String callId;
    private boolean incoming;
    private int callSeq;
    private UGoAPIParam.MediaFilePlayPara playing;
    private final StringBuilder dtmfSent = new StringBuilder();

    /** 0 idle, 1 dialling, 2 ringing (either way), 3 talking. */
    public int pub_UGoGetState() {
        return state;
    }

    /** Places a call: a "dial" signal with a new call id; the server answers with "progress". */
    public synchronized int pub_UGoDial(UGoAPIParam.CallDialPara para, int flag) {
        if (state != STATE_IDLE || para.phone == null || para.phone.isEmpty()) {
            return -1;
        }
        state = STATE_DIALLING;
        incoming = false;
        callId = "c" + System.currentTimeMillis() + "-" + (++callSeq);
        UGoAPIParam.UGoConfig config = (UGoAPIParam.UGoConfig) configs.get(0);
        sendSignal("dial", put(new JSONObject(), "callid", callId, "phone", para.phone,
                "uid", config == null ? "" : config.uid, "mode", para.mode, "biz", para.biz,
                "ucalltype", para.ucalltype));
        return 0;
    }

    /** Answers the ringing incoming call: an "answer" signal and the event (2, 0). */
    public synchronized int pub_UGoAnswer() {
        if (state != STATE_RINGING || !incoming) {
            return -1;
        }
        state = STATE_TALKING;
        sendSignal("answer", put(new JSONObject(), "callid", callId));
        event(2, 0, "", null);
        return 0;
    }

    /** Ends the call (30 hung up here, 6 rejected, ...): a "hangup" signal and the event (3, reason). */
    public synchronized int pub_UGoHangup(int reason) {
        if (state == STATE_IDLE) {
            return -1;
        }
        state = STATE_IDLE;
        sendSignal("hangup", put(new JSONObject(), "callid", callId, "reason", reason));
        event(3, reason, "", null);
        return 0;
    }

    /** A key pressed in a call ("dtmf" signal); refused when no call is talking. */
    public synchronized int pub_UGoSendDTMF(char key) {
        if (state != STATE_TALKING) {
            return -1;
        }
        dtmfSent.append(key);
        sendSignal("dtmf", put(new JSONObject(), "callid", callId, "key", String.valueOf(key)));
        return 0;
    }

    public String getDtmfSent() {
        return dtmfSent.toString();
    }

    public int pub_UGoSetMicMute(boolean mute) {
        micMute = mute;
        return 0;
    }

    public boolean isMicMute() {
        return micMute;
    }

    /** Hands-free: the call's audio goes to the loudspeaker. */
    public int setUGoSetSpeakerHandfree(boolean on) {
        speakerOn = on;
        if (context != null) {
            ((android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
        }
        return 0;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public int pub_UGoHDVoiceSDPMode(int netMode) {
        return 0;
    }

    /** Plays audio to the local side (a tone): kept until stopped. */
    public int pub_UGoPlayFile(UGoAPIParam.MediaFilePlayPara para) {
        if (para.audioData == null || para.audioData.length == 0) {
            return -1;
        }
        playing = para;
        return 0;
    }

    public int pub_UGoStopFile() {
        playing = null;
        return 0;
    }

    /** What pub_UGoPlayFile plays now, or null. */
    public UGoAPIParam.MediaFilePlayPara getPlaying() {
        return playing;
    }

    public int pub_UGoGetEmodelValue(UGoAPIParam.EmodelValue value) {
        return 0;
    }

    /** Network quality of the call, 0 (none) to 5. */
    public int pub_UGoGetSpeechNetworkLevel() {
        return tcpState == 0 ? 0 : 5;
    }
}

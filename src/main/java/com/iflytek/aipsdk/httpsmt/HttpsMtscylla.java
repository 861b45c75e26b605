/*
 * Process-wide singleton implementing the engine calls over HTTP. Recognition calls (begin, audio
 * write, result, end) go to one RecNetWoker, and synthesis calls (begin, text put, audio get, end)
 * go to one TtsNetWorker. Each worker lives as long as the instance, so a session id from begin is
 * passed back to the same worker. Before either kind of session begins, withEngineSettings appends
 * url and appid from the engine set-up when the caller's string lacks them. setCsid and setBusid
 * give both workers the same value.
 */
package com.iflytek.aipsdk.httpsmt;

import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.httpsmt.networker.RecNetWoker;
import com.iflytek.aipsdk.httpsmt.networker.TtsNetWorker;
import com.iflytek.aipsdk.param.HashMapParam;

import java.util.Arrays;

/**
 * The engine over HTTP: recognition calls go to RecNetWoker, synthesis calls to TtsNetWorker. A
 * session string without url or appid takes them from the engine set-up
 * (SpeechUtility.createUtility).
 */
public class HttpsMtscylla implements IMtscylla {
    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls get one
     * instance.
     */
    private static HttpsMtscylla sInstance;

    private final RecNetWoker mRecNetWoker = new RecNetWoker();
    private final TtsNetWorker mTtsNetWorker = new TtsNetWorker();
    private String mAuthid;

    public static synchronized HttpsMtscylla getInstance() {
        if (sInstance == null) {
            sInstance = new HttpsMtscylla();
        }
        return sInstance;
    }

    public String getAuthid() {
        return mAuthid;
    }

    public void setCsid(String csid) {
        mRecNetWoker.setCsid(csid);
        mTtsNetWorker.setCsid(csid);
    }

    public void setBusid(String busid) {
        mRecNetWoker.setBusid(busid);
        mTtsNetWorker.setBusid(busid);
    }

    private static String withEngineSettings(String params) {
        SpeechUtility utility = SpeechUtility.getUtility();
        // Null params, or no engine set-up created yet, leaves the string as it is.
        if (params == null || utility == null) {
            return params;
        }
        // Parsed only to learn which keys are given; this parse splits on ',' alone.
        HashMapParam given = new HashMapParam();
        given.putMultiParam(params);
        for (String key : new String[]{"url", "appid"}) {
            String value = utility.getParameter(key);
            // A key given even with an empty value counts as present; e.g. "sub=iat,appid=x" with
            // a set-up url of "host" returns "sub=iat,appid=x,url=host".
            if (!given.containsKey(key) && value != null) {
                params = params + "," + key + "=" + value;
            }
        }
        return params;
    }

    @Override
    public String OnSCYMTSessionBeginEx(String params, int[] errorCode, byte[] extend, ISCYMTListener listener) {
        return mRecNetWoker.sessionBegin(withEngineSettings(params), errorCode, listener);
    }

    @Override
    public String OnSCYMTSessionBegin(String params, int[] errorCode, byte[] extend, ISCYMTListener listener) {
        return OnSCYMTSessionBeginEx(params, errorCode, extend, listener);
    }

    @Override
    public void OnSCYMTAudioWriteEx(String sid, byte[] data, int len, int audioStatus, int[] errorCode,
            int[] recStatus, int[] ret, byte[] extend, ISCYMTAudioWriteListener listener) {
        // Trims the buffer to its first len bytes when len is shorter, e.g. a 1280-byte buffer
        // with len 640 sends a 640-byte copy; a len equal to, beyond or below the array sends it
        // whole.
        if (data != null && len >= 0 && len < data.length) {
            data = Arrays.copyOf(data, len);
        }
        mRecNetWoker.audioWrite(sid, audioStatus, data, listener);
    }

    @Override
    public String OnSCYMTGetResultEx(String sid, int[] status, int waitTime, int[] errorCode, byte[] extend) {
        return mRecNetWoker.getResult(sid, status, waitTime, errorCode);
    }

    @Override
    public void OnSCYMTSessionEndEx(String sid, ISCYMTListener listener) {
        mRecNetWoker.sessionEnd(sid, listener);
    }

    @Override
    public String OnTtsSCYMTSessionBeginEx(String params, int[] errorCode, byte[] extend, ISCYMTListener listener) {
        return mTtsNetWorker.sessionBegin(withEngineSettings(params), errorCode, listener);
    }

    @Override
    public void OnSCYMTTextPutEx(String sid, String text, int len, byte[] extend, ISCYMTListener listener) {
        mTtsNetWorker.TextPut(sid, text, len, extend, listener);
    }

    @Override
    public void OnSCYMTAudioGetEx(String sid, byte[] audioData, int[] audioLen, int[] ttsStatus, int[] errorCode,
            byte[] extend, ISCYMTListener listener) {
        mTtsNetWorker.AudioGet(sid, audioData, audioLen, ttsStatus, errorCode, extend, listener);
    }

    @Override
    public void OnTtsSCYMTSessionEndEx(String sid, ISCYMTListener listener) {
        mTtsNetWorker.sessionEnd(sid, listener);
    }
}

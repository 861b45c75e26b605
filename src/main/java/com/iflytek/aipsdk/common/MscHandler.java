/*
 * Base Android Handler that runs one speech session as a message-driven state machine on either
 * the main looper or a caller-supplied HandlerThread. Subclasses handle each message in
 * onMsgProcess, while handleMessage itself covers the end message and the network timeout, and
 * turns anything thrown into a SpeechError for onMsgProcError. The status changes as a side effect
 * of sendMsg: MSG_START sets start, MSG_RECORD_STOPD sets waitresult and MSG_END sets exiting,
 * after which no further messages are queued. exit queues MSG_END, and handling it runs onEnd
 * (which sets exited) and then quits the owned thread. Parameters come in through setParams, which
 * clones them and lets onParseParam read timeout and sample rate.
 */
package com.iflytek.aipsdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.util.Logs;

public abstract class MscHandler extends Handler {
    public enum Status {
        init, start, recording, waitresult, exiting, exited
    }

    public enum Priority {
        max, normal, min
    }

    /**
     * Set only by the two-argument constructor, and quit by destroyThread when MSG_END is handled.
     */
    private HandlerThread mThread; // 识别线程

    protected Context mContext = null; // Msc Context
    private HashParam mParam = new HashParam(); // sdk parameters

    protected volatile boolean mUserCancel = false;
    protected int mSpeechTimeOut = 60000;// speech timeout
    public int mSampleRate = 16000;

    /**
     * Read and written under the object's lock through getStatus and setStatus, so transitions and
     * the checks in sendMsg see one value.
     */
    private volatile Status mStatus = Status.init;
    /**
     * Uses the SystemClock.elapsedRealtime base, the same clock timeOutCheck compares against.
     */
    protected long mStatusBegin = 0; // status begin time
    protected int mNetTimeOut = 20000;

    private long mSsbTime = 0;

    public static final String TAG_LOGIN_ID = "loginid";
    public static final String TAG_NETPERF = "netperf";
    public static final String TAG_DOWNFLOW = "downflow";
    public static final String TAG_UPFLOW = "upflow";

    public MscHandler(Context context) {
        // Messages are handled on the application's main thread.
        super(context.getMainLooper());
        mContext = context;
        mUserCancel = false;
    }

    public MscHandler(Context context, HandlerThread t) {
        // The thread must already be started, because HandlerThread.getLooper returns null
        // otherwise.
        super(t.getLooper());
        mThread = t;
        mContext = context;
        mUserCancel = false;
    }

    protected void onMsgProcess(Message msg) throws Exception {
    }

    protected void onMsgProcError(SpeechError err) {
    }

    public boolean isLongInput() {
        return false;
    }

    protected void updateTimeoutMsg() {
        // Each call restarts the watchdog, so with the default 20000 ms the deadline moves 20 s
        // past the latest call, and it is re-armed only while recording.
        removeMessages(MSG_NET_TIMEOUT);
        if (mStatus == Status.recording) {
            sendMsg(MSG_NET_TIMEOUT, Priority.normal, false, mNetTimeOut);
        }
    }

    public abstract String getSessionID();

    protected abstract String subType();

    public String getParamEncoding() {
        return mParam.getString("pte", "utf-8");
    }

    public String getTextEncoding() {
        return mParam.getString("text_encoding", "utf-8");
    }

    public String getResultEncoding() {
        return mParam.getString("rse", "utf-8");
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int rate) {
        mSampleRate = rate;
    }

    public void cancel(boolean bwait) {
        // Clears every queued message before queuing MSG_END, so the end is handled next instead
        // of after pending work.
        mUserCancel = true;
        clearAllMsg();
        exit(null);
    }

    protected synchronized void exit(SpeechError error) {
        // A null error means a normal finish, and queued messages still run before MSG_END.
        if (null != error) {
            clearAllMsg();
        }
        Message msg = obtainMessage(MSG_END, error);
        sendMsg(msg);
    }

    public boolean isRunning() {
        // True only in start, recording and waitresult.
        return mStatus != Status.exited && mStatus != Status.exiting && mStatus != Status.init;
    }

    protected synchronized void setStatus(Status status) {
        Logs.d("setStatus", "curStatus=" + mStatus + ",setStatus=" + status);

        // Once exited the status never changes, and while exiting only exited is accepted; for
        // example exiting to recording is ignored but exiting to exited succeeds.
        if (mStatus != Status.exited && (mStatus != Status.exiting || status == Status.exited)) {
            Logs.d("setStatus", "setStatus success=" + status);
            mStatus = status;
            mStatusBegin = SystemClock.elapsedRealtime();
        }
    }

    protected synchronized Status getStatus() {
        return mStatus;
    }

    protected void setParams(HashParam params) {
        // Keys missing from the new set fall back in onParseParam to the values already held, not
        // to the class defaults.
        mParam = params.clone();
        onParseParam();
    }

    protected void onParseParam() {
        mNetTimeOut = mParam.getInt("timeout", mNetTimeOut);
        mSampleRate = mParam.getInt("sample_rate", mSampleRate);
    }

    public HashParam getParam() {
        return mParam;
    }

    protected static final int MSG_START = 0;
    protected static final int MSG_SESSION_BEGIN = 1;
    protected static final int MSG_RECORD_AUDIO = 2;
    protected static final int MSG_RECORD_STOPD = 3;
    protected static final int MSG_RESULT = 4;
    protected static final int MSG_TTS_AUDIO = 5;

    protected static final int MSG_NET_PERF = 7;
    protected static final int MSG_NET_TIMEOUT = 8;

    protected static final int MSG_SPEECH_TIMEOUT = 9;
    protected static final int MSG_UPLOAD = 10;
    protected static final int MSG_DOWNLOAD = 11;
    protected static final int MSG_SEARCH = 12;
    protected static final int MSG_ISV_REQUEST = 13;

    protected static final int MSG_CLEAR = 20;
    protected static final int MSG_END = 21;
    protected static final int MSG_IVW = 22;

    protected void start() {
        sendMsg(MSG_START, Priority.max, false, 0);
    }

    protected void sendMsg(int msg) {
        sendMsg(obtainMessage(msg), Priority.normal, false, 0);
    }

    protected void sendMsg(Message msg) {
        sendMsg(msg, Priority.normal, false, 0);
    }

    protected void sendMsg(int msg, Priority priority, boolean bClear, int delayms) {
        sendMsg(obtainMessage(msg), priority, bClear, delayms);
    }

    protected void sendMsg(Message msg, Priority priority, boolean bClear, int delayms) {
        // Once exiting or exited, every message is dropped without being queued, which keeps late
        // work from running after MSG_END.
        if (getStatus() != Status.exited && getStatus() != Status.exiting) {
            switch (msg.what) {
                case MSG_START:
                    recordSsbTime();
                    setStatus(Status.start);
                    break;

                case MSG_END:
                    setStatus(Status.exiting);
                    break;

                case MSG_RECORD_STOPD:
                    setStatus(Status.waitresult);
                    break;

                default:
                    break;
            }

            // Only max priority with no delay jumps the queue, as start() does with MSG_START;
            // normal and min are queued the same way.
            if (priority == Priority.max && delayms <= 0) {
                sendMessageAtFrontOfQueue(msg);
            } else {
                sendMessageDelayed(msg, delayms);
            }
        }
    }

    protected void clearAllMsg() {
        Logs.d("clearAllMsg", "clear all message");
        // Removes what values 0 through 19 only, so MSG_CLEAR, MSG_END and MSG_IVW stay in the
        // queue.
        for (int i = 0; i < 20; i++) {
            removeMessages(i);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The end message is handled outside the error handling below
        if (msg.what == MSG_END) {
            // Handled outside the try block, so onEnd runs even after errors and the owned thread
            // is quit right after.
            onEnd((SpeechError) msg.obj);
            destroyThread();
            return;
        }

        SpeechError error = null;

        try {

            switch (msg.what) {

                case MSG_NET_TIMEOUT:
                    // A queued MSG_NET_TIMEOUT that fires is reported as error 20002 through
                    // onMsgProcError.
                    throw new SpeechError(20002);

                default:
                    onMsgProcess(msg);
                    break;
            }

        } catch (SpeechError err) {
            Logs.e(err);
            error = err;
        } catch (Exception e) {
            Logs.e(e);
            error = new SpeechError(e);
        } catch (java.lang.UnsatisfiedLinkError e) {
            Logs.e(e);
            error = new SpeechError(20021);
        } catch (Throwable e) {
            Logs.e(e);
            // Any other Throwable becomes error code 20999, so no failure escapes the looper
            // thread.
            error = new SpeechError(20999);
        } finally {
            if (null != error) {
                Logs.d("handleMessage", getTag() + " occur Error = " + error.toString());
                onMsgProcError(error);

            }
        }
    }

    protected void onEnd(SpeechError error) {
        setStatus(Status.exited);
        clearAllMsg();
    }

    protected String getTag() {
        return getClass().toString();
    }

    private void destroyThread() {
    	// Nothing happens on the main-looper constructor, since mThread stays null there.
    	if(mThread != null && mThread.isAlive()){
	        clearAllMsg();
	        mThread.quit();
	        mThread = null;
    	}
    }

    public static void timeOutCheck(long start, int maxTime) throws SpeechError {
        // The limit must be strictly exceeded: with start 1000 and maxTime 60000, elapsed time
        // 61001 gives 60001 and throws, while 61000 does not.
        if ((SystemClock.elapsedRealtime() - start) > maxTime) {
            throw new SpeechError(20002);
        }
    }

    private void recordSsbTime() {
        // Wall-clock time, unlike the elapsedRealtime values used for status timing.
        mSsbTime = System.currentTimeMillis();
    }

    private long getSsbTime() {
        return mSsbTime;
    }
}

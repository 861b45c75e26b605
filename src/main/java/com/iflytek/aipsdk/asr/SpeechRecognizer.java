package com.iflytek.aipsdk.asr;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.iflytek.aipsdk.common.InitListener;
import com.iflytek.aipsdk.common.SpeechInterface;

/**
 * Dictation: each startListening runs one MscRecognizer session on a thread of its own, with the
 * parameters set so far.
 */
public class SpeechRecognizer extends SpeechInterface {
    private final Context mContext;
    /** Read without this object's lock: the session's thread asks isListening while it holds its own. */
    private volatile MscRecognizer mRecognizer;

    private SpeechRecognizer(Context context) {
        mContext = context.getApplicationContext();
    }

    /** initListener (may be null) hears 0 on the main thread. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** Returns 0 once the session is started; errors reach the listener. */
    public synchronized int startListening(RecognizerListener listener) {
        HandlerThread thread = new HandlerThread("MscRecognizer");
        thread.start();
        mRecognizer = new MscRecognizer(mContext, mSessionParams, thread);
        mRecognizer.startListening(listener);
        return 0;
    }

    public boolean isListening() {
        MscRecognizer recognizer = mRecognizer;
        return recognizer != null && recognizer.isRunning();
    }

    /** Stops recording; the audio sent so far is recognized and the last result follows. */
    public void stopListening() {
        MscRecognizer recognizer = mRecognizer;
        if (recognizer != null) {
            recognizer.stopListening(true);
        }
    }
}

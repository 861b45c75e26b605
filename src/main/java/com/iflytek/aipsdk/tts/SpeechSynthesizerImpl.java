/*
 * Each startSpeaking call stops any earlier session, then builds a new MscSynthesizer on a fresh
 * HandlerThread and a streaming AudioTrack, and writes every audio chunk the synthesizer reports
 * straight into that track. When synthesis completes, the callback waits until the track has
 * played every written frame, releases it and tells the listener. mTrack and mState are shared
 * between callers and the synthesizer's callbacks. The object lock guards starting, stopping and
 * the track reads at the end, while pause, resume and the state getters take no lock.
 */
package com.iflytek.aipsdk.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.HandlerThread;

import com.iflytek.aipsdk.common.SpeechInterface;
import com.iflytek.aipsdk.util.SpeechError;

import java.util.ArrayList;

/**
 * Runs each text through an MscSynthesizer session on a thread of its own and plays the audio it
 * gets (16-bit mono PCM at the session's sample_rate, 16000 by default) as it arrives.
 */
public class SpeechSynthesizerImpl extends SpeechInterface {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPEAKING = 1;
    public static final int STATE_PAUSED = 2;

    private final Context mContext;
    private MscSynthesizer mSynthesizer;
    private AudioTrack mTrack;
    /**
     * Volatile so that isSpeaking and getState, which take no lock, see the value set on the
     * synthesizer's thread.
     */
    private volatile int mState = STATE_IDLE;
    /**
     * Held until the next startSpeaking, which hands it to that session's synthesizer and clears
     * it, so it applies to one session only.
     */
    private String mParamEx;

    public SpeechSynthesizerImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized int startSpeaking(String text, final SynthesizerListener listener) {
        // Ends the previous session first, without the user-cancel code, so only one track plays
        // at a time.
        stopSpeaking(false);
        HandlerThread thread = new HandlerThread("MscSynthesizer");
        thread.start();
        mSynthesizer = new MscSynthesizer(mContext, mSessionParams, thread, newParams);
        if (mParamEx != null) {
            mSynthesizer.setParamEx(mParamEx);
            mParamEx = null;
        }
        // The track must run at the rate the engine produces; a session without sample_rate is
        // assumed to give 16000 Hz.
        int rate = mSessionParams.getInt("sample_rate", 16000);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);
        track.play();
        mTrack = track;
        mState = STATE_SPEAKING;
        if (listener != null) {
            listener.onSpeakBegin();
        }
        mSynthesizer.startSyn(text, new MscSynthesizerListener() {
            private long mWrittenBytes;

            @Override
            public void onBufferProgress(ArrayList<byte[]> datas, int progress, int beginPos, int endPos,
                    String info, String fileName) {
                for (byte[] data : datas) {
                    // In stream mode write blocks until the chunk is queued, so once the track's
                    // buffer is full the synthesizer's thread is held to playback speed.
                    track.write(data, 0, data.length);
                    mWrittenBytes += data.length;
                }
                if (listener != null) {
                    listener.onBufferProgress(progress, beginPos, endPos, info);
                }
            }

            @Override
            public void onPreError(int errorCode) {
            }

            @Override
            public void onBufferCompleted(String fileName, int status) {
            }

            @Override
            public void onCompleted(SpeechError e) {
                // stopSpeaking releases the track under this lock, so it is read only while it holds.
                synchronized (SpeechSynthesizerImpl.this) {
                    if (mState != STATE_IDLE && mTrack == track && track.getPlaybackHeadPosition() == 0) {
                        // A track starts only once its buffer is full, so short speech is followed by silence.
                        byte[] silence = new byte[AudioTrack.getMinBufferSize(track.getSampleRate(),
                                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)];
                        track.write(silence, 0, silence.length);
                    }
                }
                // Two bytes make one 16-bit mono frame: 32000 written bytes are 16000 frames, one
                // second at 16000 Hz.
                long frames = mWrittenBytes / 2;
                // Polls every 10 ms until the playback head reaches the last written frame, or the
                // session is stopped or replaced by a newer track; the lock keeps stopSpeaking
                // from releasing the track between these checks and the head read.
                while (true) {
                    synchronized (SpeechSynthesizerImpl.this) {
                        if (mState == STATE_IDLE || mTrack != track || track.getPlaybackHeadPosition() >= frames) {
                            break;
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                track.release();
                // Only a session whose track is still current resets the state, so an old session
                // finishing late cannot mark a newer one idle.
                if (mTrack == track) {
                    mState = STATE_IDLE;
                }
                if (listener != null) {
                    listener.onCompleted(e);
                }
            }
        });
        return 0;
    }

    public boolean isSpeaking() {
        return mState != STATE_IDLE;
    }

    public int getState() {
        return mState;
    }

    /**
     * Acts only while speaking, and resumeSpeaking only while paused, so repeated calls do
     * nothing.
     */
    public void pauseSpeaking() {
        if (mState == STATE_SPEAKING) {
            mTrack.pause();
            mState = STATE_PAUSED;
        }
    }

    public void resumeSpeaking() {
        if (mState == STATE_PAUSED) {
            mTrack.play();
            mState = STATE_SPEAKING;
        }
    }

    /** Ends synthesis and playback; the listener hears 20017 only when userCancel. */
    public synchronized void stopSpeaking(boolean userCancel) {
        // Only a running session is torn down, but the state goes idle either way, which also ends
        // the waiting loop of an onCompleted already running.
        if (mSynthesizer != null && mState != STATE_IDLE) {
            mTrack.release();
            mSynthesizer.cancel(userCancel);
        }
        mState = STATE_IDLE;
    }

    public void setParamEx(String params) {
        mParamEx = params;
    }

    public boolean destroy() {
        stopSpeaking(false);
        return true;
    }
}

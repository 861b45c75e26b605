/*
 * Records mono PCM audio from an Android AudioRecord on its own thread and passes each chunk to a
 * listener. startRecording stores the listener and starts the thread. run builds the recorder
 * through AudioRecordManager, checks that it is recording and reports the start, then reads one
 * frame and sleeps mInterval until exit is set. stopRecord sets exit and moves the output listener
 * into mStopListener, so onRecordReleased comes either on the caller's thread or from release when
 * the loop ends.
 */
package com.iflytek.aipsdk.record;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.util.Logs;

/**
 * pcm录音.
 */
public class PcmRecorder extends Thread {

    /**
     * 默认采样率 16Khz.
     */
    public final static int DEFAULT_SAMPLE_RATE = 16000;
    /**
     * 默认量化位数 16 bits.
     */
    public final static int DEFAULT_SAMPLE_BIT = 16;
    /**
     * 音频源.
     */
    protected int mAudioSource;
    /**
     * 音频缓冲.
     */
    protected byte[] mDataBuffer = null;
    /**
     * 录音对象.
     */
    protected AudioRecord mRecorder = null;
    /**
     * mOutListener gets buffers, start and error callbacks while recording. stopRecord clears it
     * and keeps the same listener in mStopListener, so afterwards only onRecordReleased reaches
     * it.
     */
    protected PcmRecordListener mOutListener = null;
    protected PcmRecordListener mStopListener = null;
    /**
     * exit is written by stopRecord on the caller's thread and read by the run loop.
     * mRecordStopped records that stopRecord already stopped the recorder, so release neither
     * stops it nor notifies again.
     */
    protected volatile boolean exit = false;
    private volatile boolean mRecordStopped = false;
    /**
     * 录音缓冲时间间隔 ms.
     */
    protected int mInterval = 40;
    /**
     * 采样率.
     */
    protected int mSampleRate = DEFAULT_SAMPLE_RATE;
    /**
     * 量化位数.
     */
    protected int mBitSample = DEFAULT_SAMPLE_BIT;
    /**
     * 声道 1-mono 2-stereo.
     */
    protected int mChannels = 1;
    /**
     * 缓冲周期.
     */
    protected int mPeriod = 4;

    /**
     * 录音监听器.
     */
    public interface PcmRecordListener {
        /**
         * 录音有buffer时返回.
         *
         * @param buffer 录音buffer
         * @param offset 偏移
         * @param size   录音size
         */
        void onRecordBuffer(byte[] buffer, int offset, int size);

        /**
         * 录音错误时返回.
         *
         * @param error error
         */
        void onError(SpeechError error);

        /**
         * 录音开始时返回.
         */
        void onRecordStarted(boolean success);

        /**
         * 录音结束时返回.
         */
        void onRecordReleased();
    }

    /**
     * PcmRecorder.
     *
     * @param sampleRate 采样率
     * @param bitSample  量化位数
     * @param audioSource 音频源
     */
    public PcmRecorder(final int sampleRate, final int bitSample, final int audioSource) {
        // Always mono, so the stereo branch in initRecord is taken only if mChannels is changed
        // after construction.
        mChannels = 1; // 单通道
        mBitSample = bitSample;
        mSampleRate = sampleRate;
        mAudioSource = audioSource;
    }

    /**
     * 计算1ms音频长度.
     *
     * @return 1ms音频字节数
     */
    public int bytesPerMs() {
        // Example: 16000 Hz mono 16-bit gives 16000/1000=16, then 16*16/8 = 32 bytes. Dividing by
        // 1000 first truncates, so 22050 Hz gives 22*2 = 44, not 44.1.
        return (mSampleRate * mChannels / 1000) * mBitSample / 8;
    }

    /**
     * 初始化录音模块.
     *
     * @throws SpeechError 距上次创建录音间隔过短或创建录音失败
     */
    protected void initRecord() throws SpeechError {
        // Any earlier recorder is stopped through release before a new one is made.
        if (mRecorder != null)
            release();

        // At 16000 Hz mono 16-bit that is 32000 bytes/s * 40 / 1000 = 1280 bytes per read.
        // perPeriod is four frames (5120), raised to the platform minimum if that is larger.
        int perFrame = (mChannels * mSampleRate * mBitSample / 8) * mInterval / 1000;
        int perPeriod = mPeriod * perFrame;

        int channel;
        if (mChannels == 1) {
            channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        } else {
            channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
                channel, AudioFormat.ENCODING_PCM_16BIT);
        if (perPeriod < minBufferSize) {
            perPeriod = minBufferSize;
        }

        // 两次创建录音之间至少间隔 1000ms
        long interval = System.currentTimeMillis()-AudioRecordManager.getInstance().getNewTime();
        // A recorder requested less than 1000 ms after the time AudioRecordManager reports fails
        // with 20999. run catches it and reports 20006 to the listener.
        if(interval<1000L){
            Logs.d("initRecord", "### 间隔时间太短" + interval);
            throw new SpeechError(20999);
        }

        mRecorder = AudioRecordManager.getInstance().newAudioRecord(
                mAudioSource,
                mSampleRate,
                channel, AudioFormat.ENCODING_PCM_16BIT, perPeriod);

        // Each read returns at most one frame, while the AudioRecord's own buffer holds perPeriod
        // bytes.
        mDataBuffer = new byte[perFrame];
        Logs.d("initRecord", "\nSampleRate:" + mSampleRate +
                "\nChannel:" + channel + "\nFormat:" + AudioFormat.ENCODING_PCM_16BIT +
                "\nperFrame:" + perFrame + "\nperPeriod:" + perPeriod + "\nMinBufferSize:" + minBufferSize
                + "\nActualBufferSize:" + mDataBuffer.length + "\n");
        Logs.d("initRecord", "###getState:" + mRecorder.getState());
        // 音频录入准备.
        if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Logs.d("initRecord", "create AudioRecord error");
            throw new SpeechError(20006);
        }
    }

    /**
     * 读录音数据.
     *
     * @return 录音byte数
     */
    private int readRecordData() throws SpeechError {
        int ret = 0;
        // Reads only while a listener is set. The second check covers stopRecord clearing
        // mOutListener during the blocking read.
        if (mRecorder != null && mOutListener != null) {
            ret = mRecorder.read(mDataBuffer, 0, mDataBuffer.length);
            if (ret > 0 && mOutListener != null) {
                mOutListener.onRecordBuffer(mDataBuffer, 0, ret);
            }
        }
        return ret;
    }

    /**
     * 停止录音.
     *
     * @param isSyncCallBack true 同步回调，false 异步回调
     */
    public void stopRecord(final boolean isSyncCallBack) {
        // With a synchronous call the recorder is stopped here. Otherwise only exit is set, and
        // run's release stops it after the current read and sleep.
        exit = true;
        if (mStopListener == null) {
            mStopListener = mOutListener;
        }

        mOutListener = null;
        if (true == isSyncCallBack) {
            try {
                Logs.d("stopRecord", "stopRecord...release");
                if (mRecorder != null) {
                    AudioRecordManager.getInstance().stop();
                    mRecordStopped = true;
                    if (mStopListener != null) {
                        mStopListener.onRecordReleased();
                        mStopListener = null;
                    }
                }

            } catch (Exception e) {
                Logs.e(e);
            }
        }
        Logs.d("stopRecord", "stop record");
    }

    /**
     * 开始录音.
     *
     * @param listener 录音监听
     */
    public void startRecording(final PcmRecordListener listener) throws SpeechError {
        mOutListener = listener;
        // A Thread can be started only once, so a second startRecording on the same object throws
        // IllegalThreadStateException.
        setPriority(Thread.MAX_PRIORITY);
        start();
    }

    @Override
    public void run() {
        try {
            initRecord();
            if (mRecorder != null) {
                mRecorder.startRecording();
                Logs.d("initRecord", "###getRecordingState:" + mRecorder.getRecordingState());
                if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new SpeechError(20006);
                }
            }

            if(mOutListener != null){
                mOutListener.onRecordStarted(true);
            }
            // Each pass reads one frame, then sleeps mInterval (40 ms by default) before checking
            // exit again.
            while (!exit) {
                readRecordData();
                sleep(mInterval);
            }
        } catch (Exception e) {
            Logs.e(e);
            // mOutListener is null after stopRecord, so failures after a stop are only logged.
            if (mOutListener != null) {
                mOutListener.onError(new SpeechError(20006));
            }
        }

        // Reached on normal exit and after any error, so the recorder is always stopped here
        // unless stopRecord already did it.
        release();
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs when the thread object is collected; it releases nothing.
        Logs.d("release", "release record over -线程被杀死--finalize ");
        super.finalize();
    }

    /**
     * 释放.
     */
    private void release() {
        try {
            // Skipped after stopRecord(true), so stop and onRecordReleased happen once per
            // session.
            if (mRecorder != null && !mRecordStopped) {
                AudioRecordManager.getInstance().stop();
                if (mStopListener != null) {
                    mStopListener.onRecordReleased();
                    mStopListener = null;
                }
                Logs.d("release", "release record over");
            }
        } catch (Exception e) {
            Logs.e(e);
        }
    }
}

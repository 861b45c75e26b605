/*
 * Keeps one process-wide AudioRecordManager through a lazily loaded holder class, which manages a
 * single current AudioRecord. Creating a new recorder releases the previous one first and stamps
 * the creation time, which getNewTime exposes.
 */
package com.iflytek.aipsdk.record;

import android.media.AudioRecord;

public class AudioRecordManager {
    private static class SingletonHolder {
        private static final AudioRecordManager INSTANCE = new AudioRecordManager();
    }

    private AudioRecord audioRecord;
    /**
     * Milliseconds timestamp of the latest newAudioRecord call; it stays 0 until the first
     * recorder is created.
     */
    private long newTime = 0l;

    private AudioRecordManager(){}

    public final static AudioRecordManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public long getNewTime() {
        return newTime;
    }

    public AudioRecord newAudioRecord(int audioSource, int sampleRateInHz,
                                      int channelConfig, int audioFormat,
                                      int bufferSizeInBytes) {
        // Releases any recorder this manager still holds before replacing the field, so the old
        // native resources are freed.
        stop();
        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig,
                audioFormat, bufferSizeInBytes);
        newTime = System.currentTimeMillis();
        return audioRecord;
    }

    public void stop() {
        synchronized (this) {
            if (null != audioRecord) {
                audioRecord.release();
                // Clearing the field after release makes a repeated stop call do nothing.
                audioRecord = null;
            }
        }
    }
}

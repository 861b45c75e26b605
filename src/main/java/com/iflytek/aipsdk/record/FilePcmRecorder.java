package com.iflytek.aipsdk.record;

/**
 * A recorder fed from a file rather than the microphone; once it is released, MscRecognizer ends
 * listening with the end-of-audio write.
 */
public class FilePcmRecorder extends PcmRecorder {

    public FilePcmRecorder(int sampleRate, int bitSample, int audioSource) {
        super(sampleRate, bitSample, audioSource);
    }
}

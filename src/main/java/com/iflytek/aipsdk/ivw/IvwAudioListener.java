package com.iflytek.aipsdk.ivw;

/**
 * Hears the wake word (status from the engine, score) and recording errors.
 */
public interface IvwAudioListener {
    void onWakeUp(String status, int score);

    void onError(int errorCode);
}

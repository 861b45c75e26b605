package com.iflytek.aipsdk.ivw;

/**
 * Outcome of loading the wake-word resources: code 0 ("success"), -1 refused by the engine, -2
 * missing.
 */
public interface IvwAudioInitListener {
    void onIvwAudioInit(String message, int code);
}

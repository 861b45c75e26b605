package com.iflytek.aipsdk.translate;

/**
 * The translated text (null on failure) and the engine's code (0 is success).
 */
public interface ITranslateListener {
    void onResult(String result, int code);
}

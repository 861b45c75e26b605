package com.iflytek.aipsdk.asr;

/**
 * One recognition result: the JSON text that the engine returned.
 */
public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}

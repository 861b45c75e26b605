package com.iflytek.aipsdk.util;

/**
 * An SDK error with its numeric code (engine, server or SDK code).
 */
public class SpeechError extends Exception {
    private final int mErrorCode;

    public SpeechError(int errorCode) {
        super("Error code: " + errorCode);
        mErrorCode = errorCode;
    }

    /** An unexpected exception inside the SDK: code 20999. */
    public SpeechError(Throwable cause) {
        super("Error code: 20999, " + cause, cause);
        mErrorCode = 20999;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

/*
 * Stand-in for the iFlytek MSC offline speech SDK (a native engine that no registry serves); see
 * SpeechSynthesizer in this folder.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}

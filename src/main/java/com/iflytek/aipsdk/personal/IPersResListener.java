package com.iflytek.aipsdk.personal;

/**
 * Outcomes of the personal-resource calls, each with the engine's code (0 is success).
 */
public interface IPersResListener {
    void onLoginResult(String message, int code);

    void onUploadResult(String message, int code);

    void onDownloadResult(byte[] data, int code);
}

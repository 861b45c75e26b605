package com.iflytek.aipsdk.httpsmt;

/**
 * Result of one audio write: partial result text, error code, end-point and recognition status
 * (5 = final).
 */
public interface ISCYMTAudioWriteListener extends IListener {
    void onScymtAudioWriteResult(String result, int errorCode, int epStatus, int recStatus);
}

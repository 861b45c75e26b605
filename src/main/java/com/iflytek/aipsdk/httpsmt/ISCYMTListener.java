package com.iflytek.aipsdk.httpsmt;

/**
 * Result of an engine call: its text (may be empty) and error code (0 is success).
 */
public interface ISCYMTListener extends IListener {
    void onScymtResult(String result, int errorCode);
}

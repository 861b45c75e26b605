/*
 * Engine calls for recognition (begin, audio write, get result, end) and synthesis (Tts begin,
 * text put, audio get, Tts end). A session begins from a "k=v" parameter string and returns a
 * session id, which the later calls take. Int arrays carry error codes and status values.
 */
package com.iflytek.aipsdk.httpsmt;

/**
 * The engine calls of the recognizer and the synthesizer.
 */
public interface IMtscylla {
    String OnSCYMTSessionBeginEx(String params, int[] errorCode, byte[] extend, ISCYMTListener listener);

    String OnSCYMTSessionBegin(String params, int[] errorCode, byte[] extend, ISCYMTListener listener);

    void OnSCYMTAudioWriteEx(String sid, byte[] data, int len, int audioStatus, int[] errorCode,
            int[] recStatus, int[] ret, byte[] extend, ISCYMTAudioWriteListener listener);

    String OnSCYMTGetResultEx(String sid, int[] status, int waitTime, int[] errorCode, byte[] extend);

    void OnSCYMTSessionEndEx(String sid, ISCYMTListener listener);

    String OnTtsSCYMTSessionBeginEx(String params, int[] errorCode, byte[] extend, ISCYMTListener listener);

    void OnSCYMTTextPutEx(String sid, String text, int len, byte[] extend, ISCYMTListener listener);

    void OnSCYMTAudioGetEx(String sid, byte[] audioData, int[] audioLen, int[] ttsStatus, int[] errorCode,
            byte[] extend, ISCYMTListener listener);

    void OnTtsSCYMTSessionEndEx(String sid, ISCYMTListener listener);
}

package com.iflytek.aipsdk.tts;

import com.iflytek.aipsdk.util.SpeechError;

/**
 * Callbacks of SpeechSynthesizer.startSpeaking: speaking began, the share of the text
 * synthesized and played so far, and the end (error null on success).
 */
public interface SynthesizerListener {
    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onCompleted(SpeechError error);
}

/*
 * Stand-in for the iFlytek MSC offline speech SDK (a native engine that no registry serves); see
 * SpeechSynthesizer in this folder.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

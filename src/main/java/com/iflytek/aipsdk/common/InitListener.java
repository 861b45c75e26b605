package com.iflytek.aipsdk.common;

/**
 * Told once an engine object is ready: code 0 is success.
 */
public interface InitListener {
    void onInit(int code);
}

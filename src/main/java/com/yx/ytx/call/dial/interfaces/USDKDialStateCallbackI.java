/*
 * Adds per-stage callbacks to the failure callback: ring, connecting, talking, hang-up and system
 * call, each receiving an int and a text value.
 */
package com.yx.ytx.call.dial.interfaces;

public interface USDKDialStateCallbackI extends USDKDialCallback {
    void onTalking(int talkTime,String nick);
    void onHangUp(int callHangUpCause,String msg);
    void onRing(int ringState,String nick);
    void onConnecting(int connectingType,String nick);
    void onSystemCall(int state,String nick);

    int CODE_HANDUP_MAXTALK = 10502;
}

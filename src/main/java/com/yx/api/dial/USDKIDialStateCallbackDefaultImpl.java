/*
 * Answers every dial-state event by writing its arguments to the Android log, so a dial without a
 * host callback still leaves a trace of each event.
 */
package com.yx.api.dial;

import android.util.Log;

/**
 * Fallback used by dialPhoneByUxinSDK when no callback is given; it only logs at info level.
 */
public class USDKIDialStateCallbackDefaultImpl implements USDKIDialStateCallback {
    /**
     * Public and not final, so an instance's log tag can be replaced; it starts as the simple
     * class name.
     */
    public String TAG = USDKIDialStateCallbackDefaultImpl.class.getSimpleName();

    @Override
    public void onTalking(int talkTime, String nick) {
        Log.i(TAG, "onTalking " + talkTime + " " + nick);
    }

    @Override
    public void onHangUp(int callHangUpCause, String msg) {
        Log.i(TAG, "onHangUp " + callHangUpCause + " " + msg);
    }

    @Override
    public void onRing(int ringState, String nick) {
        Log.i(TAG, "onRing " + ringState + " " + nick);
    }

    @Override
    public void onConnecting(int connectingType, String nick) {
        Log.i(TAG, "onConnecting " + connectingType + " " + nick);
    }

    @Override
    public void onSystemCall(int state, String nick) {
        Log.i(TAG, "onSystemCall " + state + " " + nick);
    }

    @Override
    public void onFail(int errorCode, String message) {
        // Unlike the other events, the failure line is labelled by code and msg rather than by the
        // event's name.
        Log.i(TAG, "code = " + errorCode + " msg=" + message);
    }
}

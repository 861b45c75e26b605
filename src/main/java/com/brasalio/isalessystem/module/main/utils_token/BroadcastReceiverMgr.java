/*
 * Turns each PHONE_STATE broadcast's EXTRA_STATE string into the matching
 * TelephonyManager.CALL_STATE_* int and passes it to the one listener set with
 * setOnCallComingListener. A broadcast that arrives before a listener is set, or that has no state
 * extra, is dropped. A state string other than ringing, off-hook or idle calls nothing.
 */
package com.brasalio.isalessystem.module.main.utils_token;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Receives the phone's call-state broadcasts (PHONE_STATE) and tells its listener the state as a
 * TelephonyManager.CALL_STATE_* value.
 */
public class BroadcastReceiverMgr extends BroadcastReceiver {

    public interface OnCallComingListener {
        void onCallComing(int phoneState);
    }

    private OnCallComingListener onCallComingListener;

    public void setOnCallComingListener(OnCallComingListener onCallComingListener) {
        this.onCallComingListener = onCallComingListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (onCallComingListener == null || state == null) {
            return;
        }
        // The mapping is ringing to CALL_STATE_RINGING (1), off-hook to CALL_STATE_OFFHOOK (2) and
        // idle to CALL_STATE_IDLE (0).
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            onCallComingListener.onCallComing(TelephonyManager.CALL_STATE_RINGING);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            onCallComingListener.onCallComing(TelephonyManager.CALL_STATE_OFFHOOK);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            onCallComingListener.onCallComing(TelephonyManager.CALL_STATE_IDLE);
        }
    }
}

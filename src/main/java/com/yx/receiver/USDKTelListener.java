/*
 * Registers a receiver for phone-state broadcasts and tells the listener only on the ringing
 * state, ignoring offhook and idle. Registration and unregistration go through the context given
 * at construction.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * Tells its listener when the phone rings with a phone call.
 */
public class USDKTelListener {
    private final Context context;
    private USDKOnTelListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Broadcasts that arrive while no listener is set are dropped.
            if (listener != null && TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                listener.onRinging();
            }
        }
    };

    public USDKTelListener(Context context) {
        this.context = context;
    }

    public void registerListener(USDKOnTelListener listener) {
        this.listener = listener;
        context.registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    public void unregisterListener() {
        // The listener doubles as the registered flag: only a set listener leads to unregistering,
        // so a second unregister does nothing.
        if (listener != null) {
            listener = null;
            context.unregisterReceiver(receiver);
        }
    }

    public interface USDKOnTelListener {
        void onRinging();
    }
}

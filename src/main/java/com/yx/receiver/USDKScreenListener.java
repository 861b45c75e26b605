/*
 * Wraps one dynamic broadcast receiver for screen on, screen off and unlock and forwards each
 * event to the current listener. begin sets the listener and registers the receiver at most once,
 * while unregisterListener clears the listener and unregisters it. A registered flag keeps the two
 * in step, so repeated calls never register twice or unregister a receiver that is not registered.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and unlock to one listener.
 */
public class USDKScreenListener {
    private final Context context;
    private USDKScreenStateListener listener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is read once into a local, so an unregister that clears the field
            // cannot null it between the check and the call.
            USDKScreenStateListener current = listener;
            if (current == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                current.onScreenOn(context);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                current.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                current.onUserPresent();
            }
        }
    };

    public USDKScreenListener(Context context) {
        // Registration and unregistration both go through this context, so it must stay valid from
        // begin until unregisterListener.
        this.context = context;
    }

    /**
     * Registers once; a later call only replaces the listener.
     */
    public void begin(USDKScreenStateListener listener) {
        this.listener = listener;
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    /**
     * Can be called repeatedly or before begin; only an active registration is undone.
     */
    public void unregisterListener() {
        listener = null;
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public interface USDKScreenStateListener {
        void onScreenOn(Context context);

        void onScreenOff();

        void onUserPresent();
    }
}

/*
 * Removes the incoming-call heads-up notification through one shared instance, by the notification
 * id the calling client defines.
 */
package com.belromex.call.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.yx.ytx.call.client.USDKCallClient;

/**
 * The heads-up notification of an incoming call.
 */
public class HeadUpNotifier {
    private static final HeadUpNotifier INSTANCE = new HeadUpNotifier();

    public static HeadUpNotifier getInstance() {
        return INSTANCE;
    }

    public void dismiss() {
        Context context = USDKCallClient.getInstance().getContext();
        // Until the client holds a context there is nothing to cancel, so the call does nothing.
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(USDKCallClient.NOTIFICATION_ID_INCOMING_HEAD_VIEW_ACTION);
        }
    }
}

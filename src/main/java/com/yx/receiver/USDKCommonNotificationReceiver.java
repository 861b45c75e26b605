package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.notification.NotificationCanceller;
import com.yx.ytx.call.client.USDKCallClient;

/**
 * The hang-up button of the call notification: hangs the call up and takes the notifications
 * away.
 */
public class USDKCommonNotificationReceiver extends BroadcastReceiver {
    public static final String HANGUP_CALL = "com.yx.receiver.USDKCommonNotificationReceiver.HANGUP_CALL";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (HANGUP_CALL.equals(intent.getAction())) {
            USDKCallClient.getInstance().dialManager().dialHandup();
            NotificationCanceller.getInstance().cancelInCall();
            NotificationCanceller.getInstance().cancelCalling();
        }
    }
}

package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.ytx.call.client.USDKCallClient;

/**
 * The hang-up button of the call notification.
 */
public class USDKCommonNotificationReceiver extends BroadcastReceiver {
    public static final String HANGUP_CALL = "com.yx.receiver.USDKCommonNotificationReceiver.HANGUP_CALL";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (HANGUP_CALL.equals(intent.getAction())) {
            USDKCallClient.getInstance().dialManager().dialHandup();
        }
    }
}

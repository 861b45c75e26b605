package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.yx.ytx.call.client.USDKCallClient;

/**
 * A phone call taken during an internet call: the internet call is hung up.
 */
public class USDKInComingCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            USDKCallClient.getInstance().dialManager().dialHandup();
        }
    }
}

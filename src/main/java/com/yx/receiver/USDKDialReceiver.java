package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yx.common.IntentKeys;
import com.yx.ytx.call.dial.USDKDialApi;

/**
 * A dial made while the TCP link was down: once the link has logged in
 * (IntentKeys.DIAL_TCP_CONNECTED_ACTION from TcpLoginHandler), the held dial is placed.
 */
public class USDKDialReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra(IntentKeys.DIAL_RECEIVER_BUNDLE);
        if (bundle != null) {
            USDKDialApi.getInstance().outCall(context, bundle.getInt(IntentKeys.DIAL_RECEIVER_CALL_TYPE),
                    bundle.getString(IntentKeys.DIAL_RECEIVER_CALLER_NO), bundle.getString(IntentKeys.DIAL_RECEIVER_CALLER_UID),
                    bundle.getString(IntentKeys.DIAL_RECEIVER_CALLED_NO), null);
        }
    }
}

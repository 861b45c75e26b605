/*
 * When the new-message broadcast arrives, the receiver hands the draining of queued TCP messages
 * to a background thread.
 */
package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.network.tcp.USDKTcpService;
import com.yx.ytx.call.client.USDKCallClient;

/**
 * Told by the core service that messages wait in its queue; drains them through the proxy.
 */
public class USDKConnectionServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if ("action.com.yx.callsdk.tcp.new.message".equals(intent.getAction())) {
            // onReceive runs on the main thread, so the drain goes to a shared background thread
            // and the receiver returns quickly.
            BackgroundTaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    ((USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).receiverMessage(false);
                }
            });
        }
    }
}

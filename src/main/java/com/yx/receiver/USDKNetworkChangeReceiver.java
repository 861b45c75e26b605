package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belromex.call.utils.NetworkUtils;
import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.network.tcp.TcpManager;

/**
 * A network change: once a network is up again, the TCP link is checked and brought back.
 */
public class USDKNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            BackgroundTaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    TcpManager.getInstance().checkReconnect(context);
                }
            });
        }
    }
}

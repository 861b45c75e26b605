package com.yx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.network.tcp.TcpManager;

/**
 * The heartbeat alarm: sends the ping (or reconnects when the link is down) and arms the next one.
 */
public class USDKHeartBeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        BackgroundTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                TcpManager.getInstance().checkHeartBeat(appContext);
            }
        });
        TcpManager.getInstance().startHeartBeatAlarm(appContext);
    }
}

package com.yx.common.prefs;

import android.content.Context;
import android.content.Intent;

import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * Starts the connection service, which binds the core service and brings the TCP link up.
 */
public class CallLauncher {

    /**
     * At registration: a session kept from an earlier run connects again.
     */
    public static void init(Context context) {
        if (UserSession.getInstance().hasCredentials(context) && UserSession.getInstance().hasSsid(context)) {
            launch(context);
        }
    }

    /**
     * Brings the link up when it is down (a dial checks this first); a live link, which may be
     * carrying a call, is left as it is.
     */
    public static void launch(Context context) {
        if (context == null || TcpManager.getInstance().isConnected()) {
            return;
        }
        try {
            Intent intent = new Intent("action.com.yx.callsdk.connectservice");
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        } catch (Exception e) {
            Logger.error(USDKCallClient.TAG_USDK, "CallLauncher launch e=" + e.getMessage());
        }
    }
}

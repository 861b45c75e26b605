package com.yx.network.tcp;

import android.content.Context;

import com.yx.common.interfaces.USDKCallBack;

/**
 * The TCP link as the rest of the SDK sees it (USDKTcpProxy over the core service's binder).
 */
public interface USDKTcpService {
    boolean isConnecting();

    void reconnectTcp();

    void closeTcpConnect();

    void receiverMessage(boolean ping);

    void autoConnectTcpService(Context context, String ac, String jid, USDKCallBack callBack);

    void discardTcpService();
}

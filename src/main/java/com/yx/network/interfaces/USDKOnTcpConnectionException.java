/*
 * Told of a TCP connection error or close, as a TcpErrorEvent.
 */
package com.yx.network.interfaces;

import com.yx.network.tcp.TcpErrorEvent;

public interface USDKOnTcpConnectionException {
    void onTcpConnectionException(TcpErrorEvent event);
}

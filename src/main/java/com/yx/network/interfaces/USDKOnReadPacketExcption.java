/*
 * Told why the TCP packet reader stopped, as a ReadPacketEvent.
 */
package com.yx.network.interfaces;

import com.yx.network.tcp.ReadPacketEvent;

public interface USDKOnReadPacketExcption {
    void onReadPacketException(ReadPacketEvent event);
}

/*
 * Receives incoming calls for hosts that draw their own call screen.
 */
package com.yx.ytx.call.dial.interfaces;

import com.yx.ytx.call.dial.USDKOnIncomingCustomizedParam;

public interface USDKOnDialEventCustomiedListener {
    void onIncomingListener(USDKOnIncomingCustomizedParam param);
}

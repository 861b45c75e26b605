/*
 * Lets a host register a call-state listener and later unregister it without passing it again.
 */
package com.yx.ytx.call.dial;

import com.yx.ytx.call.dial.interfaces.USDKOnDialStateListener;

public interface USDKDialService {
    void registerOnCallStateListener(USDKOnDialStateListener listener);

    void unregisterOnCallStateListener();
}

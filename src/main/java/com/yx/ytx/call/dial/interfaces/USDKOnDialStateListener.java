/*
 * USDKDialServiceImpl.handleEvent calls one method of this listener per UGO event type (other,
 * ring, connecting, talking, hang-up), passing the repackaged event.
 */
package com.yx.ytx.call.dial.interfaces;

import com.yx.ytx.call.dial.USDKOnDialStateListenerParam;

public interface USDKOnDialStateListener {

    /**
     * @param param {@link USDKOnDialStateListenerParam}
     */
    void onStateListener(USDKOnDialStateListenerParam param);
    void onRingListener(USDKOnDialStateListenerParam param);
    void onConnectingListener(USDKOnDialStateListenerParam param);
    void onTalkingListener(USDKOnDialStateListenerParam param);
    void onHangUpListener(USDKOnDialStateListenerParam param);
}

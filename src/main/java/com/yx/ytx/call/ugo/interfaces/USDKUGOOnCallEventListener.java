/*
 * Receives engine call events wrapped as OnCallEventParam objects.
 */
package com.yx.ytx.call.ugo.interfaces;

import com.yx.ytx.call.ugo.OnCallEventParam;

public interface USDKUGOOnCallEventListener {
    void onCallEventListener(OnCallEventParam param);
}

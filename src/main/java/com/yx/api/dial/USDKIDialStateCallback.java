/*
 * Public name for the engine's dial-state callback; it adds nothing to it.
 */
package com.yx.api.dial;

import com.yx.ytx.call.dial.interfaces.USDKDialStateCallbackI;

public interface USDKIDialStateCallback extends USDKDialStateCallbackI {
}

package com.yx.api.interfaces;

import com.yx.common.interfaces.USDKAppCallback;

/**
 * The host's callback, registered with USDKCommonManager.setUsdkAppCallback.
 */
public interface USDKCommonCallback extends USDKAppCallback {
}

package com.yx.api.dial;

import com.yx.ytx.call.dial.USDKDialParamI;

/**
 * The dial settings a host passes to USDKCommonManager.
 */
public class USDKIDialParam extends USDKDialParamI {
}

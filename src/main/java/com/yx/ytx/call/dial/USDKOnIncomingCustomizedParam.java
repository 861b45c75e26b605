package com.yx.ytx.call.dial;

/**
 * An incoming call for a host that shows its own screen: the caller's phone and uid.
 */
public class USDKOnIncomingCustomizedParam {
    public String fPhone;
    public String fUid;
}

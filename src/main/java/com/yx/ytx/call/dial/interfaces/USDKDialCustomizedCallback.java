/*
 * A USDKDialCallback whose success carries a message string.
 */
package com.yx.ytx.call.dial.interfaces;

public interface USDKDialCustomizedCallback extends USDKDialCallback {
    void onSuccess(String message);
}

/*
 * A USDKDialCallback whose success carries no data.
 */
package com.yx.ytx.call.dial.interfaces;

public interface USDKDialbackCallback extends USDKDialCallback {
    void onSuccess();
}

package com.yx.common.interfaces;

import android.content.Context;

/**
 * Told by the SDK when the host's session token has expired (direct mode).
 */
public interface USDKAppCallback {
    void tokenOverdue(Context context);
}

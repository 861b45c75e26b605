/*
 * Used by dialPhoneByCustomized when no callback is given: it writes each success message, or each
 * failure code with its message, to the info log.
 */
package com.yx.api.dial;

import android.util.Log;

import com.yx.ytx.call.dial.interfaces.USDKDialCustomizedCallback;

public class USDKIDialCustomizedCallbackDefaultImpl implements USDKDialCustomizedCallback{
    public String TAG = USDKIDialCustomizedCallbackDefaultImpl.class.getSimpleName();

    @Override
    public void onSuccess(String msg) {
        Log.i(TAG, " msg=" + msg);

    }

    @Override
    public void onFail(int errorCode, String msg) {
        Log.i(TAG, "code = " + errorCode + " msg=" + msg);
    }
}

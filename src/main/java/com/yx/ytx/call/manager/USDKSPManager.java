/*
 * Abstract contract for reading a value by file name and key with a default, and for storing one.
 */
package com.yx.ytx.call.manager;

import android.content.Context;

public abstract class USDKSPManager {
    public abstract Object getFromSP(Context context, String fileName, String key, Object defaultValue);
    public abstract void put2SP(Context context, String fileName, String key, Object value);
}

/*
 * Keeps session parameters as key/value pairs in a HashParam, with the key "params" standing for
 * the whole set at once.
 */
package com.iflytek.aipsdk.common;

import android.text.TextUtils;

import com.iflytek.aipsdk.param.HashParam;

public abstract class SpeechInterface {
    protected HashParam mSessionParams = new HashParam();
    protected String newParams = "";

    /**
     * <p>
     * 核心方法：设置会话参数
     * </p>
     * 
     * @param key
     *            设置参数的键名
     * @param value
     *            设置参数的值
     */
    public boolean setParameter(String key, String value) {
        boolean result = true;
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // With "params" an empty value clears every key, and any other value is merged as a
        // multi-parameter string; either way the result is true.
        if (key.equals("params")) {
            if (TextUtils.isEmpty(value)) {
                mSessionParams.clear();
            } else {
                mSessionParams.putMultiParam(value);
            }
            return true;
        }

        // An empty value deletes the key, and the result is whatever removeParam reports.
        if (TextUtils.isEmpty(value)) {
            result = mSessionParams.removeParam(key);
        } else {
            mSessionParams.putParam(key, value);
        }
        return result;
    }
    /**
     * <p>
     *  设置参数的值
     * </p>
     * @param value
     *            设置参数的值
     */
    public void setNewParams(String value) {
        // Kept apart from mSessionParams and not merged into it.
        newParams = value;
    }

    /**
     * <p>
     * 设置会话参数
     * </p>
     * 
     * @return true
     */
    public boolean setParameter(HashParam param) {
        // Replaces the whole store with the clone, dropping every earlier key.
        mSessionParams = param.clone();
        return true;
    }

    /**
     * <p>
     * 获取会话的参数
     * </p>
     * 
     * @param key
     *            获取的参数的key值
     */
    public String getParameter(String key) {
        String result = "";
        // Asking for "params" returns the entire store in its string form.
        if ("params".equals(key)) {
            result = mSessionParams.toString();
        } else {
            result = mSessionParams.getString(key);
        }
        return result;
    }
}

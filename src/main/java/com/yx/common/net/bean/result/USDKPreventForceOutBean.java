/*
 * Reads a JSON string into a result code and a list of HTTP server hosts. A null or malformed
 * string, or a missing key, leaves the defaults (result -1, no host list), because the constructor
 * catches and logs every exception. hasHosts reports whether at least one host was read.
 */
package com.yx.common.net.bean.result;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class USDKPreventForceOutBean {
    protected final static String TAG_BIZ = "BIZ_PFO ";
    protected final static String TAG = USDKCallClient.TAG_USDK;

    private List<String> httpserver;
    private int result = -1;

    /**
     * True only for a non-null, non-empty list. getHttpserver returns null when the key was absent
     * or parsing failed before the list was created, so check this first.
     */
    public boolean hasHosts() {
        if(httpserver != null && httpserver.size() > 0) {
            return true;
        }
        return false;
    }

    public List<String> getHttpserver() {
        return httpserver;
    }

    public static USDKPreventForceOutBean getUSDKPreventForceOutBean(String str) {
        return new USDKPreventForceOutBean(str);
    }

    public USDKPreventForceOutBean(String str) {
        try {
            JSONObject json = new JSONObject(str);
            if (json.has("result")) {
                result = json.getInt("result");
            }
            // If an element fails to read, the list keeps the hosts added before it, and hasHosts
            // can still be true.
            if (json.has("httpserver")) {
                JSONArray jsonArray = json.getJSONArray("httpserver");
                httpserver = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    httpserver.add(jsonArray.getString(i));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "解析阿里返回数据异常 e=" + e.getLocalizedMessage());
        }
    }
}

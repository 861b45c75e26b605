/*
 * Parses the "result" and "msg" of a JSON reply; success means a result of exactly 0.
 */
package com.yx.common.bean;

import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCallbackBean {

    /**
     * Defaults -1 and "" cover empty input, a missing key or a parse error, so such replies are
     * never successful.
     */
    private int result = -1;
    public String msg = "";
    private static final String logTag = USDKCallClient.TAG_USDK;

    /**
     * Only JSONException is caught here; it is logged and the fields already read are kept.
     */
    public RequestCallbackBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(json);
            if (object.has("result"))
                result = object.getInt("result");
            if (object.has("msg")) {
                msg = object.getString("msg");
            }

        } catch (JSONException e) {
            Logger.error(logTag, "解析USDKRequestCallbackBean异常 e=" + e.getLocalizedMessage());
        }
    }

    public boolean isSuccess() {
        return result == 0;
    }

    public static RequestCallbackBean parse(String json) {
        return new RequestCallbackBean(json);
    }
}

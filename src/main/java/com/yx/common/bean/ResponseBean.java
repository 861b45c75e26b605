package com.yx.common.bean;

import org.json.JSONObject;

/**
 * A plain server reply: result 0 is success, msg says why not.
 */
public class ResponseBean {
    private final int result;
    private final String msg;

    public ResponseBean(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        result = object.getInt("result");
        msg = object.optString("msg", "");
    }

    public boolean isSuccess() {
        return result == 0;
    }

    public String getMsg() {
        return msg;
    }
}

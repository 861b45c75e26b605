/*
 * Parses the token reply: a missing result throws, while msg and the info fields fall back to
 * empty text.
 */
package com.yx.common.net.bean.result;

import org.json.JSONObject;

/**
 * The ams/reg reply: result 0 with info {token, uid}, else msg.
 */
public class ResultGetTokenBean {
    private int result = -1;
    private String msg = "";
    private Info info = new Info();

    public ResultGetTokenBean(JSONObject json) throws Exception {
        result = json.getInt("result");
        msg = json.optString("msg", "");
        // Without an info object, Info keeps an empty token and uid, so getInfo never returns
        // null.
        JSONObject infoJson = json.optJSONObject("info");
        if (infoJson != null) {
            info.token = infoJson.optString("token", "");
            info.uid = infoJson.optString("uid", "");
        }
    }

    /**
     * Only result 0 counts; the -1 start value is always replaced or the constructor throws.
     */
    public boolean isSuccess() {
        return result == 0;
    }

    public String getMsg() {
        return msg;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String token = "";
        private String uid = "";

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }
    }
}

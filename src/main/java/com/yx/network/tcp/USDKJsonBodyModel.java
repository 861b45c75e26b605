package com.yx.network.tcp;

import org.json.JSONObject;

/**
 * The JSON body of a server frame: result, msg and the randcode of a login request.
 */
public class USDKJsonBodyModel {
    private int result = -1;
    private String message = "";
    private int randcode = 0;

    public void ResponseBody(String text) {
        try {
            JSONObject json = new JSONObject(text);
            result = json.optInt("result", -1);
            message = json.optString("msg", "");
            randcode = json.optInt("randcode", 0);
        } catch (Exception e) {
            // not a JSON body (a relayed call frame): the fields keep their defaults
        }
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public int getRandcode() {
        return randcode;
    }
}

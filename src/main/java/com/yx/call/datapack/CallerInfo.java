/*
 * Parses a JSON text into a new CallerInfo, copying each recognised key only when it is present,
 * so absent keys keep the field defaults ("" or 0). Text that is not valid JSON makes parse return
 * null rather than throw.
 */
package com.yx.call.datapack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主叫信息
 */
public class CallerInfo extends JsonPack {
    public String callId = "";
    public String ac = "";
    public int vpsId = 0;
    public String phone = "";

    @Override
    public Object parse(String jsonText) throws JSONException {
        // The result is always a fresh object; the instance parse is called on is never filled in.
        CallerInfo info = new CallerInfo();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonText);
        } catch (JSONException ex) {
            // Only a failure to read the text as JSON is caught here, so callers must check for
            // null.
            return null;
        }

        if (json.has("msgtype")) {
            // getInt and getString can still throw JSONException when a present key holds an
            // unconvertible value, and that exception leaves parse uncaught.
            info.msgType = json.getInt("msgtype");
        }
        if (json.has("callid")) {
            info.callId = json.getString("callid");
        }
        if (json.has("calleruid")) {
            info.callerUid = json.getString("calleruid");
        }
        if (json.has("callerphone")) {
            info.callerPhone = json.getString("callerphone");
        }
        if (json.has("phone")) {
            info.phone = json.getString("phone");
        }
        if (json.has("vpsid")) {
            info.vpsId = json.getInt("vpsid");
        }
        if (json.has("nickname")) {
            info.nickname = json.getString("nickname");
        }
        if (json.has("pic")) {
            info.pic = json.getString("pic");
        }
        if (json.has("vip")) {
            info.vip = json.getInt("vip");
        }
        if (json.has("ac")) {
            info.ac = json.getString("ac");
        }
        if (json.has("location")) {
            info.location = json.getString("location");
        }

        return info;
    }
}

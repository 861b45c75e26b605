package com.yx.call.datapack;

import org.json.JSONException;

/**
 * A message pack read from JSON text; the caller fields are shared by the packs that carry them.
 */
public abstract class JsonPack {
    public int msgType = 0;
    public String callerUid = "";
    public String callerPhone = "";
    public String nickname = "";
    public String pic = "";
    public int vip = 0;
    public String location = "";

    public abstract Object parse(String jsonText) throws JSONException;
}

/*
 * Stand-in for the WeCom (WeChat Work) share SDK, which no registry serves: what every message
 * carries (the sending app and the company app it shares as).
 */
package com.tencent.wework.api.model;

import android.os.Bundle;

import java.lang.reflect.Field;

public class WWBaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;

    /** The message type and each public field, as the extras the WeCom app reads. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("type", getClass().getSimpleName());
        try {
            for (Field field : getClass().getFields()) {
                Object value = field.get(this);
                bundle.putString(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return bundle;
    }
}

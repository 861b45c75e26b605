/*
 * Stand-in for the WeCom (WeChat Work) share SDK, which no registry serves: the handle that sends a
 * message to the WeCom app.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {
    /** Registers this app under its schema; sending needs it. */
    boolean registerApp(String schema);

    void unregisterApp();

    /** Hands the message to the WeCom app; false when it cannot be sent. */
    boolean sendMessage(WWBaseMessage message);
}

package com.yx.crm;

/**
 * The host's CRM source: asked about a call, it answers through the callback.
 */
public interface USDKICrmNotice {
    void onCrmNotice(USDKCrmNoticeData data, USDKCrmAppCallback callback);
}

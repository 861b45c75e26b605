/*
 * Delivers the host's CRM answer back to the SDK.
 */
package com.yx.crm;

public interface USDKCrmAppCallback {
    void onCrmAppCallback(USDKCrmAppCallbackData data);
}

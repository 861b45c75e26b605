package com.yx.crm;

/**
 * The host's CRM answer: HTML text shown in the call screen.
 */
public class USDKCrmAppCallbackData {
    private final String crmData;

    public USDKCrmAppCallbackData(String crmData) {
        this.crmData = crmData;
    }

    public String getCrmData() {
        return crmData;
    }
}

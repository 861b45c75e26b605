package com.yx.crm;

/**
 * What the SDK tells the host's CRM source: the role (1 caller, 2 callee) and the caller phone.
 */
public class USDKCrmNoticeData {
    private int role;
    private String callerPhone;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getCallerPhone() {
        return callerPhone;
    }

    public void setCallerPhone(String callerPhone) {
        this.callerPhone = callerPhone;
    }
}

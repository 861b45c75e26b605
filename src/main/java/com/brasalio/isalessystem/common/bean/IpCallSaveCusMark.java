package com.brasalio.isalessystem.common.bean;

import java.util.Map;

/**
 * The backend's answer to saveCusMark: rspCode "0" once the call record is kept, and the record.
 */
public class IpCallSaveCusMark {
    private String rspCode;
    private String rspDesc;
    private Map<String, String> info;

    @Override
    public String toString() {
        return "IpCallSaveCusMark{rspCode='" + rspCode + "', rspDesc='" + rspDesc + "', info=" + info + '}';
    }
}

package com.brasalio.isalessystem.module.scan.event;

/**
 * Posted on EventBus when the scan screen closes: the code it read, or null when it was left
 * without one.
 */
public class ScanEvent {
    private final String code;

    public ScanEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

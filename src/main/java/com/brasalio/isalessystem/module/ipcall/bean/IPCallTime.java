package com.brasalio.isalessystem.module.ipcall.bean;

/**
 * The talk time so far ("mm:ss" or "hh:mm:ss"), posted on RxBus each second of a call.
 */
public class IPCallTime {
    private String time;

    public IPCallTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}

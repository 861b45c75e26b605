package com.brasalio.isalessystem.module.ipcall.bean;

/**
 * What the call service tells the call screen, posted on RxBus: TYPE_END_CALL once the call is over.
 */
public class IPCallToActivityStatus {
    public static int TYPE_END_CALL = 1;

    private int type;

    public IPCallToActivityStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

package com.brasalio.isalessystem.common.bean;

/**
 * Posted on EventBus when the network connects (true) or is lost (false).
 */
public class NetWorkChange {
    private boolean connected;

    public NetWorkChange(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}

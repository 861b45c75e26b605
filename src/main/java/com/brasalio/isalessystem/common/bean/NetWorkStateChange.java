/*
 * Immutable holder of a connection type; NetWorkChangedReceiver posts one carrying
 * ConnectivityManager's type for the network just connected.
 */
package com.brasalio.isalessystem.common.bean;

public class NetWorkStateChange {
    private int mConnectType;

    public NetWorkStateChange(int mConnectType) {
        this.mConnectType = mConnectType;
    }
    public int getConnectType() {
        return mConnectType;
    }
}

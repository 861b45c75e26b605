/*
 * Keeps one shared connection flag as text. setConnectListener samples the active network and
 * registers with EventBus, and after that onNetWorkChange keeps the flag current. Until
 * setConnectListener runs, the flag reads "1".
 */
package com.brasalio.isalessystem.module.ipcall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.common.bean.NetWorkChange;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Whether the network is connected during a call, "1" or "0": taken from the network when a call
 * starts, then from the NetWorkChange events that NetWorkChangedReceiver posts.
 */
public class IPCallConnectUtil {
    private static IPCallConnectUtil instance;
    private String isConnect = "1";

    public static IPCallConnectUtil getInstance() {
        if (instance == null) {
            instance = new IPCallConnectUtil();
        }
        return instance;
    }

    public String getIsConnect() {
        return isConnect;
    }

    public void setConnectListener() {
        NetworkInfo info = ((ConnectivityManager) App.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not connected, gives "0".
        isConnect = info != null && info.isConnected() ? "1" : "0";
        // The check lets this be called again without registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onNetWorkChange(NetWorkChange change) {
        // Runs on the posting thread, EventBus's default mode, and the latest event wins.
        isConnect = change.isConnected() ? "1" : "0";
    }
}

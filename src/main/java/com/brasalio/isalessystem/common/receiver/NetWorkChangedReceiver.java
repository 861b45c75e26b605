/*
 * Turns connectivity broadcasts into EventBus events. A connected and available Wi-Fi or mobile
 * network posts NetWorkChange(true) and then a NetWorkStateChange with its type. Any other state
 * posts NetWorkChange(false). Other actions, broadcasts without network info, and connected
 * networks of other types post nothing.
 */
package com.brasalio.isalessystem.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brasalio.isalessystem.common.bean.NetWorkChange;
import com.brasalio.isalessystem.common.bean.NetWorkStateChange;
import com.brasalio.isalessystem.common.utils.MyLog;

import org.greenrobot.eventbus.EventBus;

public class NetWorkChangedReceiver extends BroadcastReceiver {

    /**
     * Label used only in log messages; types other than mobile and Wi-Fi get no label.
     */
    private String getNetworkName(int networkType) {
        String netWorkName = "";
        if (networkType == ConnectivityManager.TYPE_MOBILE) {
            netWorkName = "3G网络数据";
        } else if (networkType == ConnectivityManager.TYPE_WIFI) {
            netWorkName = "WIFI网络";
        }
        return netWorkName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //得到网络连接信息
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {

                //如果当前网络连接成功并且网络连接可用
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI
                            || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        EventBus.getDefault().post(new NetWorkChange(true));
                        EventBus.getDefault().post(new NetWorkStateChange(info.getType()));
                        MyLog.wtf("TAG", getNetworkName(info.getType()) + "连上");
                    }

                } else {
                    // Covers disconnected and connecting states, as well as connected but
                    // unavailable networks, whatever their type.
                    EventBus.getDefault().post(new NetWorkChange(false));
                    MyLog.wtf("TAG", getNetworkName(info.getType()) + "断开");

                }
            }
        }
    }

}

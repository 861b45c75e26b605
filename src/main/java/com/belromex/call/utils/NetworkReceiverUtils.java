/*
 * Registers and unregisters one BroadcastReceiver for connectivity and Wi-Fi network-state
 * broadcasts on a caller-given Context, logging any failure under the SDK log tag rather than
 * throwing.
 */
package com.belromex.call.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class NetworkReceiverUtils {

	private final static String logTag = USDKCallClient.TAG_USDK;

	/**
	 * 注册网络状态广播接收器
	 */
	public static void registerNetworkReceiver(BroadcastReceiver networkReceiver, Context mContext){

		try{
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// The receiver gets both actions through this single filter.
			mContext.registerReceiver(networkReceiver, mFilter);

		}catch(Exception e){
			Logger.error(logTag, "注册广播 网络状态失败 e=" + e.getMessage());
		}

	}

	/**
	 * 注销网络状态广播接收器
	 */
	public static void unregisterNetworkReceiver(BroadcastReceiver networkReceiver, Context mContext){

		try{
			// Android throws IllegalArgumentException when the receiver is not registered on this
			// Context, such as on a second unregister; the catch only logs it.
			mContext.unregisterReceiver(networkReceiver);
		}catch(Exception e){
			Logger.error(logTag, "注销广播 网络状态失败 e=" + e.getMessage());
		}

	}

}

/*
 * Asks ConnectivityManager and TelephonyManager whether a network is up and what kind it is, and
 * holds a Wi-Fi lock. There are two classifications. resolveNetworkType, exposed as
 * getNetworkType2 and getNetworkTypeCode, returns the NETWORK_* constants. getNetworkTypeDetail
 * returns the same numbers as bare literals, worked out from the network's type name and subtype.
 * The only shared state is the static Wi-Fi lock, which is created on the first acquireWifiLock
 * and reused afterwards.
 */
package com.belromex.call.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

/**
 * 网络相关的类
 */
public class NetworkUtils {

	private static final String TAG = USDKCallClient.TAG_USDK;

	/**
	 * Codes returned by resolveNetworkType; getNetworkTypeDetail returns matching values -1 to 4
	 * as literals.
	 */
	public static final int NETWORK_NONE = -1;
	public static final int NETWORK_OTHER = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;
	public static final int NETWORK_ETHERNET = 10;


	/**
	 * The active network must report both isConnected and the CONNECTED state; any exception gives
	 * false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean isConnect = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()
						&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					isConnect = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConnect;
	}


	/**
	 * The type name is compared exactly and case-sensitively with "WIFI"; a null context gives
	 * false.
	 */
	public static boolean isWifi(Context context) {
		boolean isWifi = false;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				isWifi = networkInfo != null
						&& "WIFI".equals(networkInfo.getTypeName());
			}
		}
		return isWifi;
	}
	
	private static int resolveNetworkType(Context context) {
		int networkType = NETWORK_NONE;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				networkType = NETWORK_WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				// Mobile is split three ways: a fast type that is LTE gives 4G, a fast type that
				// isn't LTE gives 3G, and anything else gives 2G. Ethernet is reported as
				// NETWORK_OTHER.
				if (isMobileNetworkFast(context)) {
					if (isLte(context)) {
						networkType = NETWORK_4G;
					} else {
						networkType = NETWORK_3G;
					}
				} else {
					networkType = NETWORK_2G;
				}
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				networkType = NETWORK_OTHER;
				break;
			default:
				networkType = NETWORK_OTHER;
				break;
			}
		} else {
			networkType = NETWORK_NONE;
		}

		return networkType;
	}

	public static boolean isLte(Context context) {
		int currentType = 0;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, including a missing telephony service, gives false.
			currentType = telephonyManager.getNetworkType();

			if (currentType == TelephonyManager.NETWORK_TYPE_LTE) { 
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	private static boolean isMobileNetworkFast(Context context) {
		boolean result = false;
		try {
			// The switch has no default, so any network type not listed here stays false and
			// resolveNetworkType reports it as 2G.
			switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				result = false;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				result = true;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				result = true;
				break;
			}
		} catch (Exception e) {
			Logger.error(TAG, "e=" + e.getLocalizedMessage());
			result = false;
		}
		return result;
	}
	
	public static boolean isAnyNetworkConnected(Context context) { 

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				// The first interface in the CONNECTED state returns true. Each state and type
				// name is logged along the way.
				NetworkInfo[] network_info = cm.getAllNetworkInfo();
				if (network_info != null && network_info.length > 0) {
					for (int i = 0; i < network_info.length; i++) {
						Logger.infoWithTag(TAG,i+"===状态==="+network_info[i].getState()); 
						Logger.infoWithTag(TAG,i+"===类型==="+network_info[i].getTypeName());

						if (network_info[i].getState() == NetworkInfo.State.CONNECTED) { 
							Logger.infoWithTag(TAG,i+"===状态===true"); 
							return true;
						} else { 
							Logger.infoWithTag(TAG,i+"===状态===false"); 
						}
					}
				}
			}
		}
		return false;
	}
	
	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static int getNetworkTypeDetail(Context context) {
		try {
			ConnectivityManager connectivityManager = NetworkUtils
					.getConnectivityManager(context);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			// On SDK levels above 19 with no active network, the mobile network's info is used
			// instead. A null result gives -1, and a "Cellular" type name gives 3 without checking
			// whether it is connected.
			if ((networkInfo == null) && (Build.VERSION.SDK_INT > 19)) {
				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo == null)
					return -1;
				if ("Cellular"
						.equalsIgnoreCase(networkInfo.getTypeName()))
					return 3;
			}

			int subType = -1;
			if (networkInfo != null) {
				subType = networkInfo.getSubtype();
			}

			boolean isConnect = networkInfo.isConnected();
			// Only a connected network in the CONNECTED state is classified further.
			if ((networkInfo == null) || (!isConnect)
					|| (networkInfo.getState() != NetworkInfo.State.CONNECTED)) {
				return -1;
			}

			String typeName = networkInfo.getTypeName();
			if (!TextUtils.isEmpty(typeName)) {
				// The type name is lower-cased. "wifi" gives 1. A name containing "mobile" is
				// classified by subtype: 3 for the listed 3G types, 4 for LTE, 2 for anything else
				// (EDGE, for example). "cellular" gives 4 for LTE and 3 otherwise. Any other name
				// gives -1.
				typeName = typeName.toLowerCase();
				if ("wifi".equals(typeName))
					return 1;

				if (typeName.contains("mobile")) {
					switch (subType) {
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
						return 3;
					case TelephonyManager.NETWORK_TYPE_LTE:
						return 4;
					}

					return 2;
				}

				if ("cellular".equals(typeName)) {
					return subType == TelephonyManager.NETWORK_TYPE_LTE ? 4 : 3;
				}

			}

			return -1;
		} catch (Exception e) {
		}
		// Any exception is swallowed and reported as -1.
		return -1;
	}

	public static final int getNetworkType2(Context context) {
		return resolveNetworkType(context);
	}

	public static final int getNetworkTypeCode(Context context) {
		return getNetworkType2(context);
	}

	/**
	 * One lock is shared by all callers and kept for the life of the process.
	 */
	private static WifiManager.WifiLock wifiLock = null;

	public static void acquireWifiLock(Context context) {
		if (wifiLock == null) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock("sampleapp");
			// The lock is not reference-counted, so one release undoes any number of acquires; the
			// isHeld check skips acquiring again.
			wifiLock.setReferenceCounted(false);
		}

		if (!wifiLock.isHeld()) {
			wifiLock.acquire();
		}
	}

	public static void releaseWifiLock() {
		// Does nothing if the lock was never created or is already released.
		if ((wifiLock != null) && (wifiLock.isHeld())) {
			wifiLock.release();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		if (context == null) {
			isAvailable = false;
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo == null) {
				isAvailable = false;
			} else {
				Logger.infoWithTag(TAG, "networkInfo=" + networkInfo);
				// This reports NetworkInfo.isAvailable for the active network, which is not the
				// same as the isConnected check used in isNetworkConnected.
				isAvailable = networkInfo.isAvailable();
			}
		}
		return isAvailable;
	}
}

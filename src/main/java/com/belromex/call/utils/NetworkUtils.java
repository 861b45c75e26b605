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

	public static final int NETWORK_NONE = -1;
	public static final int NETWORK_OTHER = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;
	public static final int NETWORK_ETHERNET = 10;


	/**
	 * Requires both isConnected and the CONNECTED state. Any exception gives false.
	 */
	public static boolean isNetworkConnected(Context paramContext) {
		boolean isConnect = false;
		try {
			ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
					.getSystemService("connectivity");
			if (localConnectivityManager != null) {
				NetworkInfo localNetworkInfo = localConnectivityManager
						.getActiveNetworkInfo();
				if (localNetworkInfo != null && localNetworkInfo.isConnected()
						&& localNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
					isConnect = true;
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return isConnect;
	}


	public static boolean isWifi(Context paramContext) {
		boolean isWifi = false;
		if (paramContext != null) {
			ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
					.getSystemService("connectivity");
			if (localConnectivityManager != null) {
				NetworkInfo localNetworkInfo = localConnectivityManager
						.getActiveNetworkInfo();
				// The type name comparison is exact and case-sensitive.
				isWifi = localNetworkInfo != null
						&& "WIFI".equals(localNetworkInfo.getTypeName());
			}
		}
		return isWifi;
	}
	
	/**
	 * Returns -1 for no active network and 1 for Wi-Fi. Mobile gives 2 when slow, 4 when fast and
	 * LTE, and 3 when fast otherwise. Ethernet and any other type give 0.
	 */
	private static int resolveNetworkType(Context paramContext) {
		int networkType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) paramContext
				.getSystemService("connectivity");
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				networkType = 1;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				if (isMobileNetworkFast(paramContext)) {
					if (isLte(paramContext)) {
						networkType = 4;
					} else {
						networkType = 3;
					}
				} else {
					networkType = 2;
				}
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				networkType = 0;
				break;
			default:
				networkType = 0;
				break;
			}
		} else {
			networkType = -1;
		}

		return networkType;
	}

	public static boolean isLte(Context context) {
		int currentType = 0;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			currentType = telephonyManager.getNetworkType();

			if (currentType == TelephonyManager.NETWORK_TYPE_LTE) { 
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Classifies TelephonyManager network type codes. Codes not listed leave the result false.
	 */
	private static boolean isMobileNetworkFast(Context paramContext) {
		boolean result = false;
		try {
			switch (((TelephonyManager) paramContext.getSystemService("phone"))
					.getNetworkType()) {
			case 0:
				result = false;
				break; // NETWORK_TYPE_UNKNOWN
			case 1:
				result = false;
				break; // NETWORK_TYPE_GPRS
			case 2:
				result = false;
				break; // NETWORK_TYPE_EDGE
			case 3:
				result = true;
				break; // NETWORK_TYPE_UMTS
			case 4:
				result = false;
				break; // NETWORK_TYPE_CDMA
			case 5:
				result = true;
				break; // NETWORK_TYPE_EVDO_0
			case 6:
				result = true;
				break; // NETWORK_TYPE_EVDO_A
			case 7:
				result = false;
				break; // NETWORK_TYPE_1xRTT
			case 8:
				result = true;
				break; // NETWORK_TYPE_HSDPA
			case 9:
				result = true;
				break; // NETWORK_TYPE_HSUPA
			case 10:
				result = true;
				break; // NETWORK_TYPE_HSPA
			case 11:
				result = false;
				break; // NETWORK_TYPE_IDEN
			case 12:
				result = true;
				break; // NETWORK_TYPE_EVDO_B
			case 13:
				result = true;
				break; // NETWORK_TYPE_LTE
			case 14:
				result = true;
				break; // NETWORK_TYPE_EHRPD
			case 15:
				result = true; 
				break; // NETWORK_TYPE_HSPAP
			}
		} catch (Exception localException) {
			Logger.error(TAG, "e=" + localException.getLocalizedMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns true if any network is CONNECTED, not only the active one, and logs the state of
	 * each one checked.
	 */
	public static boolean isAnyNetworkConnected(Context context) { 

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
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
	
	private static ConnectivityManager getConnectivityManager(Context paramContext) {
		return (ConnectivityManager) paramContext.getSystemService("connectivity");
	}

	/**
	 * Returns 1 for Wi-Fi, 3 for the listed 3G subtypes, 4 for subtype 13, 2 for other mobile, and
	 * -1 otherwise or on any exception.
	 */
	public static int getNetworkTypeDetail(Context paramContext) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) NetworkUtils
					.getConnectivityManager(paramContext);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			// From API 20 on, with no active network, falls back to network type 0, and a
			// "Cellular" name returns 3.
			if ((networkInfo == null) && (Build.VERSION.SDK_INT > 19)) {
				networkInfo = connectivityManager.getNetworkInfo(0);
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
			if ((networkInfo == null) || (!isConnect)
					|| (networkInfo.getState() != NetworkInfo.State.CONNECTED)) {
				return -1;
			}

			String typeName = networkInfo.getTypeName();
			if (!TextUtils.isEmpty(typeName)) {
				typeName = typeName.toLowerCase();
				if ("wifi".equals(typeName))
					return 1;

				if (typeName.contains("mobile")) {
					switch (subType) {
					case 12:
					case 5:
					case 6:
					case 14:
					case 15:
					case 9:
					case 3:
					case 8:
					case 10:
						return 3;
					case 13:
						return 4;
					}

					return 2;
				}

				if ("cellular".equals(typeName)) {
					return subType == 13 ? 4 : 3;
				}

			}

			return -1;
		} catch (Exception localException) {
		}
		return -1;
	}

	public static final int getNetworkType2(Context paramContext) {
		return resolveNetworkType(paramContext);
	}

	/**
	 * Both wrappers return resolveNetworkType's codes.
	 */
	public static final int getNetworkTypeCode(Context paramContext) {
		return getNetworkType2(paramContext);
	}

	private static WifiManager.WifiLock wifiLock = null;

	/**
	 * The lock is created once and kept static. Because it is not reference-counted, repeated
	 * acquires hold it once and a single release frees it.
	 */
	public static void acquireWifiLock(Context paramContext) {
		if (wifiLock == null) {
			WifiManager localWifiManager = (WifiManager) paramContext
					.getSystemService("wifi");
			wifiLock = localWifiManager.createWifiLock("sampleapp");
			wifiLock.setReferenceCounted(false);
		}

		if (!wifiLock.isHeld()) {
			wifiLock.acquire();
		}
	}

	public static void releaseWifiLock() {
		if ((wifiLock != null) && (wifiLock.isHeld())) {
			wifiLock.release();
		}
	}

	public static boolean isNetworkAvailable(Context paramContext) {
		boolean isAvailable = false;
		if (paramContext == null) {
			isAvailable = false;
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) paramContext
					.getSystemService("connectivity");
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if (networkInfo == null) {
				isAvailable = false;
			} else {
				Logger.infoWithTag(TAG, "networkInfo=" + networkInfo);
				// Checks isAvailable rather than isConnected, so this can be true before a
				// connection is established.
				isAvailable = networkInfo.isAvailable();
			}
		}
		return isAvailable;
	}
}

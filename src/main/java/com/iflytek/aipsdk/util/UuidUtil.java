/*
 * Builds a device identifier from the Android secure ID and the telephony device ID, falling back
 * to a name-based UUID of the Android ID alone.
 */
package com.iflytek.aipsdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class UuidUtil {
    private static final String TAG = UuidUtil.class.getSimpleName();

    public static String getUniqueId(Context context) {
        String uid = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        // a device (or host) without an ANDROID_ID still gets an id instead of a crash at set-up
        if (androidId == null) {
            androidId = "";
        }
        String deviceId = "";
        // If getDeviceId throws, deviceId stays empty rather than null, so the first branch below
        // is still taken.
        try {
            deviceId = tm.getDeviceId();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "androidId: " + androidId);
        Log.d(TAG, "deviceId: " + deviceId);

        try {
            UUID deviceUuid;
            if (deviceId != null) {
                // The Android ID hash fills the high 64 bits, and the device ID hash the top half
                // of the low 64 bits.
                deviceUuid = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32));
            } else {
                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            }
            uid = deviceUuid.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            uid = "";
        }

        return uid;
    }
}

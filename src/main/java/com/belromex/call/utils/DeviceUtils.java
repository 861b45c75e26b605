package com.belromex.call.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {
    /** The engine's platform code for Android (as UGoConfig.platform is set elsewhere). */
    private static final int PLATFORM_ANDROID = 4;

    public static int getPlatform(Context context) {
        return PLATFORM_ANDROID;
    }

    public static int getApiLevel(Context context) {
        return Build.VERSION.SDK_INT;
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }
}

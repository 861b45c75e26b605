package com.brasalio.isalessystem.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version.
 */
public class APKVersionCodeUtils {

    /** The version name, or "" when the package can't be read. */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

/*
 * Reports whether the fixed package is known to the package manager, and returns false when the
 * lookup throws NameNotFoundException.
 */
package com.brasalio.isalessystem.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckAppIsAlive {

    private static final String packageName = "com.brasalio.isalessystem";

    public static boolean checkBrowser(Context context) {
        boolean installed = false;
        if(packageName!=null && !"".equals(packageName)){
            try {
                // Only whether this call throws matters; the returned info is discarded. The flag
                // lets the lookup also match packages uninstalled with their data kept.
                context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch(PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }

}

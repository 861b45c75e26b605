/*
 * Treats a device as a tablet when its screen size class is large or above.
 */
package com.brasalio.isalessystem.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceType {
    public static boolean isPad(Context context) {
        // The mask keeps only the size bits, so LARGE and XLARGE both pass.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

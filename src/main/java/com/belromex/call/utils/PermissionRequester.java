/*
 * Checks runtime permissions against the given or client's context, and asks an activity for a
 * missing one.
 */
package com.belromex.call.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yx.ytx.call.client.USDKCallClient;

/**
 * The SDK's runtime permission checks (static; the app's own PermissionRequester is another).
 */
public class PermissionRequester {

    public static boolean checkPermission(Context context, String permission) {
        // A null context counts as not granted; checkCallingOrSelfPermission also covers a call
        // made on behalf of another process.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission() {
        return checkPermission(USDKCallClient.getInstance().getContext(), Manifest.permission.RECORD_AUDIO);
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Below API 23 permissions are granted at install, so nothing is asked; the answer comes
        // to the activity's onRequestPermissionsResult with requestCode.
        if (Build.VERSION.SDK_INT >= 23 && !checkPermission(activity, permission)) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }
}

/*
 * Checks a map of Android runtime permissions together with their app-op names. When some are
 * missing, it either asks the system for all of them in one batch or, for one already refused with
 * no rationale, shows a dialog leading to the app settings page. requestPermissions stores the
 * callback and the activity in fields. After a system request, the result reaches the callback
 * only if the host forwards it to onRequestPermissionsResult. The asked set lives as long as the
 * instance, and each call replaces the stored callback, so only the latest caller hears later
 * results.
 */
package com.brasalio.isalessystem.common.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.utils.MyDialog;
import com.brasalio.isalessystem.common.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionRequester {


    /**
     * Fixed code passed with every system request and matched in onRequestPermissionsResult to
     * pick out this requester's answers.
     */
    private int requestCode = Integer.MAX_VALUE;
    private PermissionCallback callback;
    private Activity activity;
    /** Permissions this requester has asked the system for. */
    private final Set<String> asked = new HashSet<>();

    /**
     * perMap keys are permission names and values are app-op names. The callback is called here,
     * with true, when every entry is already granted (an empty map counts as granted), else by
     * onRequestPermissionsResult once the system request is answered.
     */
    public void requestPermissions(@NonNull Activity activity, @NonNull PermissionCallback callback, @NonNull Map<String, String> perMap) {

        // Null input returns without calling the callback.
        if (activity == null || callback == null || perMap == null) {
            return;
        }

        // Set before any check because checkPermissions reads the activity field, not its
        // argument, for the app-op service and the package name.
        this.callback = callback;
        this.activity = activity;


        // When every entry passes, the callback gets true at once and no system request is made.
        if (checkPermissions(this.activity, perMap)) {
            MyLog.wtf("zcc", "has permission true!");
            callback.onResult(true);
        } else {
            List<String> toAsk = new ArrayList<>();
            boolean blocked = false;
            for (Map.Entry<String, String> entry : perMap.entrySet()) {

                String per = entry.getKey();
                // Each entry is checked on its own, and granted ones are skipped, so only missing
                // permissions are asked for.
                if (checkPermissions(this.activity, Collections.singletonMap(per, entry.getValue()))) {
                    continue;
                }
                // A permission this instance has never asked for, or one the system still allows a
                // rationale for, is requested; a repeat with no rationale falls to the else
                // branch.
                if (!asked.contains(per) || ActivityCompat.shouldShowRequestPermissionRationale(this.activity, per)) {
                    // Missing permissions are gathered and requested together in one request.
                    toAsk.add(per);
                } else {
                    blocked = true;
                    /*
		             * 一旦Permission被拒绝同时选择了“不再提醒”按钮，或例如一些手机厂商系统中在“安全中心”
		             * 禁止某些功能时，那么会执行到这里。提示用户到设置中去打开。
		             */
                    final MyDialog dialog = new MyDialog(this.activity);
                    dialog.showDialog(R.layout.dialog_exit);
                    TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
                    tvContent.setText("权限被禁止，打开应用设置");
                    TextView exitfalse = (TextView) dialog.findViewById(R.id.dialog_exit_false);
                    exitfalse.setText("否");
                    TextView exittrue = (TextView) dialog.findViewById(R.id.dialog_exit_true);
                    exittrue.setText("是");
                    exitfalse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    exittrue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // Opens this app's details screen in system settings, addressed by a
                            // package URI built from its package name.
                            Intent intent =
                                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(
                                    Uri.fromParts("package",
                                            PermissionRequester.this.activity.getPackageName(),
                                            null));
                            PermissionRequester.this.activity.startActivity(intent);
                        }
                    });
                    // At most one settings dialog is shown per call, and the remaining entries are
                    // not examined.
                    break;
                }
            }
            // When blocked, nothing is requested even if toAsk has entries, and the callback is
            // not called on this path.
            if (!blocked && !toAsk.isEmpty()) {
                // Recorded before the request so that a later call can tell a repeated denial from
                // a first ask.
                asked.addAll(toAsk);
                ActivityCompat.requestPermissions(this.activity, toAsk.toArray(new String[0]), requestCode);
            }
        }
    }

    /** Tells the callback whether the system granted the request made above. */
    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        if (requestCode == this.requestCode && callback != null) {
            // An empty result array yields false; otherwise every result must be granted. For
            // example, [GRANTED, DENIED] gives true and then false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            }
            callback.onResult(granted);
        }
    }

    private boolean checkPermissions(@NonNull Context context, @NonNull Map<String, String> perMap) {
        // Below API 23 permissions are granted at install, so every map passes; an empty map also
        // passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Set<Map.Entry<String, String>> set = perMap.entrySet();
            AppOpsManager appOps =
                    (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            for (Map.Entry<String, String> entry : set) {
                // An app op in MODE_IGNORED fails the entry even when the runtime permission is
                // granted.
                if (appOps.checkOp(entry.getValue(), Process.myUid(),
                        activity.getPackageName()) == AppOpsManager.MODE_IGNORED) {
                    MyLog.wtf("zcc", "ops permission:false");
                    return false;
                }

                if (ContextCompat.checkSelfPermission(context,
                        entry.getKey()) != PackageManager.PERMISSION_GRANTED) {
                    MyLog.wtf("zcc", "run permission:false");
                    return false;
                }
            }

        }
        return true;
    }
}

/*
 * Stand-in for the WeCom (WeChat Work) share SDK, which no registry serves. Its handle hands each
 * message to the WeCom app (package com.tencent.wework) as an intent whose extras are the
 * message's fields, once an app schema is registered and while that package is installed.
 */
package com.tencent.wework.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.WWBaseMessage;

public class WWAPIFactory {

    public static final String WEWORK_PACKAGE = "com.tencent.wework";
    public static final String ACTION_SHARE = "com.tencent.wework.api.SHARE";

    public static IWWAPI createWWAPI(final Context context) {
        return new IWWAPI() {
            private String schema;

            @Override
            public boolean registerApp(String schema) {
                this.schema = schema;
                return schema != null && !schema.isEmpty();
            }

            @Override
            public void unregisterApp() {
                schema = null;
            }

            @Override
            public boolean sendMessage(WWBaseMessage message) {
                if (schema == null || schema.isEmpty() || message == null) {
                    return false;
                }
                try {
                    context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                Intent intent = new Intent(ACTION_SHARE).setPackage(WEWORK_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("schema", schema)
                        .putExtras(message.toBundle());
                context.startActivity(intent);
                return true;
            }
        };
    }
}

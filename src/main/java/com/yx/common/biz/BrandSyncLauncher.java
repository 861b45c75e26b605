/*
 * Starts the brand info sync, which then chains into the contact sync, and separately posts
 * UiModifyBiz.applyUiModify through BackgroundTaskRunner.post.
 */
package com.yx.common.biz;

import android.content.Context;

import com.yx.common.prefs.BackgroundTaskRunner;

public class BrandSyncLauncher {
    public static void startBrandSync(final Context context, String phone, String accountId){
        BrandInfoSync.syncBrandInfo(context);
        BackgroundTaskRunner.post(new Runnable() {
            @Override
            public void run() {
                UiModifyBiz.applyUiModify(context);
            }
        });

    }
}

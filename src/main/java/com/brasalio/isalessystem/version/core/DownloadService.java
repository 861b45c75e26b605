package com.brasalio.isalessystem.version.core;

import android.content.Context;

import com.brasalio.isalessystem.version.core.api.DownloadManager;

/** Hands out the app's one download manager, with the default settings. */
public class DownloadService {

    public static DownloadManager getDownloadManager(Context context) {
        return DownloadManagerImpl.getInstance(context.getApplicationContext(), null);
    }
}

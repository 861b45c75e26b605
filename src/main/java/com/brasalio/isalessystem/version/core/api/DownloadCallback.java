package com.brasalio.isalessystem.version.core.api;

import com.brasalio.isalessystem.version.core.domain.DownloadListener;

import android.app.Activity;

import java.lang.ref.SoftReference;

/**
 * 下载回调: a listener tied to the screen that shows the task; once that screen is gone the calls
 * stop.
 */
public abstract class DownloadCallback implements DownloadListener {

    private final SoftReference<Object> activityReference;

    public DownloadCallback(SoftReference<Object> activityReference) {
        this.activityReference = activityReference;
    }

    /** Whether the screen the callback was made for is still there. */
    public boolean isAlive() {
        Object screen = activityReference == null ? null : activityReference.get();
        if (screen instanceof Activity) {
            return !((Activity) screen).isDestroyed();
        }
        return screen != null;
    }
}

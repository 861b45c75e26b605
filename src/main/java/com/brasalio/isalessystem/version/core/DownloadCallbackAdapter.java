/*
 * Routes every download callback to one abstract onUpdate, so a subclass reacts to any status
 * change in a single place. Event arguments such as byte counts or the failure are dropped, and
 * the handler reads state from the task instead.
 */
package com.brasalio.isalessystem.version.core;

import java.lang.ref.SoftReference;

import com.brasalio.isalessystem.version.core.api.DownloadCallback;
import com.brasalio.isalessystem.version.core.exception.DownloadException;

/**
 * 下载监听适配器
 */
public abstract class DownloadCallbackAdapter extends DownloadCallback {
    public DownloadCallbackAdapter(SoftReference<Object> activityReference) {
        super(activityReference);
    }

    @Override
    public void onStart() {
        onUpdate();
    }

    @Override
    public void onWaited() {
        onUpdate();
    }

    @Override
    public void onDownloading(long total, long progress) {
        onUpdate();
    }

    @Override
    public void onPaused() {
        onUpdate();
    }

    @Override
    public void onDownloadSuccess() {
        onUpdate();
    }

    @Override
    public void onDownloadFailed(DownloadException event) {
        onUpdate();
    }

    @Override
    public void onRemoved() {
        onUpdate();
    }

    /**
     * 任务状态变化时回调
     */
    public abstract void onUpdate();
}

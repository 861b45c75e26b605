package com.brasalio.isalessystem.version.core.domain;

import com.brasalio.isalessystem.version.core.exception.DownloadException;

/** 下载状态监听: one call for each status a task reaches. */
public interface DownloadListener {

    void onStart();

    void onWaited();

    void onDownloading(long total, long progress);

    void onPaused();

    void onDownloadSuccess();

    void onDownloadFailed(DownloadException event);

    void onRemoved();
}

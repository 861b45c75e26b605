/*
 * Declares the operations on download tasks: adding one, pausing, resuming or deleting one,
 * pausing all, and finding one by its id.
 */
package com.brasalio.isalessystem.version.core.api;

import com.brasalio.isalessystem.version.core.domain.DownloadInfo;

/** 下载管理器 */
public interface DownloadManager {

    void addTask(DownloadInfo info);

    void pauseTask(DownloadInfo info);

    void resumeTask(DownloadInfo info);

    void deleteTask(DownloadInfo info);

    void pauseAll();

    DownloadInfo findTask(String id);
}

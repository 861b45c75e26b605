/*
 * Declares how download tasks are kept: finding one by id, saving, removing, clearing all, reading
 * all, and the listener handed to tasks read back.
 */
package com.brasalio.isalessystem.version.core.storage;

import com.brasalio.isalessystem.version.core.domain.DownloadInfo;
import com.brasalio.isalessystem.version.core.domain.DownloadListener;

import java.util.List;

public interface DownloadStorage {

    public DownloadInfo findTask(String id);

    public void saveTask(DownloadInfo downloadInfo);

    public void removeTask(DownloadInfo downloadInfo);

    public void setListener(DownloadListener listener);

    public void clearTasks();

    public List<DownloadInfo> getAllTasks();
}

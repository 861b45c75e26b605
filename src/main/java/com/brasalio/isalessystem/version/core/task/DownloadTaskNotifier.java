package com.brasalio.isalessystem.version.core.task;

import com.brasalio.isalessystem.version.core.domain.DownloadInfo;

/** 通知状态变化: told each time a task's status or progress changes. */
public interface DownloadTaskNotifier {

    void addTask(DownloadInfo info);
}

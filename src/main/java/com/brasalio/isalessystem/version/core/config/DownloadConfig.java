package com.brasalio.isalessystem.version.core.config;

import com.brasalio.isalessystem.version.core.storage.DownloadStorage;

/** 下载设置: how many tasks run at once, and where tasks are kept (null: the SQLite store). */
public class DownloadConfig {

    private DownloadStorage storage;
    private int threadCount = 2;

    public DownloadStorage getStorage() {
        return storage;
    }

    public int getThreadCount() {
        return threadCount;
    }
}

/*
 * Holds one download task's state, shared between the thread that fetches the file and the code
 * that pauses, deletes or shows the task. status, size and progress are volatile, so a change made
 * on one thread is seen on the fetching thread. DownloadTask stops its read loop as soon as status
 * leaves 2.
 */
package com.brasalio.isalessystem.version.core.domain;

import com.brasalio.isalessystem.version.core.exception.DownloadException;

/**
 * 下载任务: id (the download address), where it goes, its status and how far it got.
 * Status: 1 started, 2 downloading, 3 waiting, 4 paused, 5 done, 6 failed, 7 deleted.
 */
public class DownloadInfo {
    private String id;
    private String uri;
    private String path;
    /**
     * Read on every pass of the fetch loop; moving it away from 2 stops the transfer between
     * reads.
     */
    private volatile int status;
    /**
     * The total in bytes. When no Content-Length came, it holds only the resume point until the
     * fetch ends and the real count is stored.
     */
    private volatile long size;
    private volatile long progress;
    private DownloadException exception;
    private DownloadListener downloadListener;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /** Why the task failed (status 6). */
    public DownloadException getException() {
        return exception;
    }

    public void setException(DownloadException exception) {
        this.exception = exception;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}

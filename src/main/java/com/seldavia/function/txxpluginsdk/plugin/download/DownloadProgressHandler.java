package com.seldavia.function.txxpluginsdk.plugin.download;

import android.os.Handler;
import android.os.Looper;

/** Receives a download's progress on the main thread (see ProgressHelper). */
public abstract class DownloadProgressHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    void report(final long progress, final long total, final boolean done) {
        mainHandler.post(() -> onProgress(progress, total, done));
    }

    protected abstract void onProgress(long progress, long total, boolean done);
}

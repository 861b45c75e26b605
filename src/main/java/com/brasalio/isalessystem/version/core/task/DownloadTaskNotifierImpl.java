/*
 * Saves a download task's state and then tells the task's listener, on the main thread, which
 * status it reached. addTask can be called from any thread. It saves while holding the task's own
 * monitor, then uses the pending set so that at most one notification per task is queued at a
 * time. The queued runnable removes the task from the set before reading its status, so a change
 * made after that point queues a fresh notification. Status codes 1 to 7 each map to one listener
 * callback, and status 7 (removed) is not saved.
 */
package com.brasalio.isalessystem.version.core.task;

import android.os.Handler;
import android.os.Looper;

import com.brasalio.isalessystem.version.core.api.DownloadCallback;
import com.brasalio.isalessystem.version.core.storage.DownloadStorage;
import com.brasalio.isalessystem.version.core.domain.DownloadInfo;
import com.brasalio.isalessystem.version.core.domain.DownloadListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores each change of a task (a deleted task is not stored again) and tells the task's listener
 * on the main thread. Changes that come faster than the main thread takes them are told once, with
 * the task's state at that time.
 */
public class DownloadTaskNotifierImpl implements DownloadTaskNotifier {

    private final DownloadStorage storage;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tasks that have a notification posted but not yet run; guarded by its own monitor, separate
     * from each task's.
     */
    private final Set<DownloadInfo> pending = new HashSet<>();

    public DownloadTaskNotifierImpl(DownloadStorage storage) {
        this.storage = storage;
    }

    @Override
    public void addTask(final DownloadInfo info) {
        // The status is read under the task's monitor, so the check and the save see the same
        // status.
        synchronized (info) {
            if (info.getStatus() != 7) {
                storage.saveTask(info);
            }
        }
        synchronized (pending) {
            // When add returns false, a runnable is already queued and will read the task's latest
            // status when it runs, so a second post would only repeat it.
            if (!pending.add(info)) {
                return;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    // Removing before notifying means a change that arrives while notifyListener
                    // runs is posted again rather than folded into this run.
                    pending.remove(info);
                }
                notifyListener(info);
            }
        });
    }

    private void notifyListener(DownloadInfo info) {
        DownloadListener listener = info.getDownloadListener();
        // No callback when there is no listener or a DownloadCallback reports it is no longer
        // alive; a status outside 1 to 7 also reaches no callback.
        if (listener == null || listener instanceof DownloadCallback && !((DownloadCallback) listener).isAlive()) {
            return;
        }
        switch (info.getStatus()) {
            case 1:
                listener.onStart();
                break;
            case 2:
                listener.onDownloading(info.getSize(), info.getProgress());
                break;
            case 3:
                listener.onWaited();
                break;
            case 4:
                listener.onPaused();
                break;
            case 5:
                listener.onDownloadSuccess();
                break;
            case 6:
                listener.onDownloadFailed(info.getException());
                break;
            case 7:
                listener.onRemoved();
                break;
        }
    }
}

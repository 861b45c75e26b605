/*
 * Runs one download on the given executor. start submits run, which opens the connection, asks
 * only for the missing part when part of the file exists, and streams the body into the file while
 * updating the shared DownloadInfo. Status is checked at each step, so another thread stops the
 * task just by changing it, and the task then returns without further calls. Progress, success and
 * failure go to the notifier through addTask; success and failure also go to the
 * DownloadTaskListener.
 */
package com.brasalio.isalessystem.version.core.task;

import com.brasalio.isalessystem.version.core.config.DownloadConfig;
import com.brasalio.isalessystem.version.core.domain.DownloadInfo;
import com.brasalio.isalessystem.version.core.exception.DownloadException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * 下载任务: fetches the task's address into its file on the thread pool, going on from what an
 * earlier run already wrote (an HTTP Range request). It stops when the task is paused or deleted.
 */
public class DownloadTask implements Runnable {

    /** Told when a task has ended, done or failed, so that the next waiting one can run. */
    public interface DownloadTaskListener {
        /**
         * Called once per run that ends in done or failed, never after a pause or delete.
         */
        void removeTask(DownloadInfo info);
    }

    /** Progress is told at most this often. */
    private static final long NOTIFY_INTERVAL = 300;

    private final ExecutorService executor;
    private final DownloadTaskNotifier notifier;
    private final DownloadInfo info;
    private final DownloadTaskListener listener;

    public DownloadTask(ExecutorService executor, DownloadTaskNotifier notifier, DownloadInfo info,
                        DownloadConfig config, DownloadTaskListener listener) {
        this.executor = executor;
        this.notifier = notifier;
        this.info = info;
        this.listener = listener;
    }

    public void start() {
        executor.execute(this);
    }

    @Override
    public void run() {
        if (info.getStatus() != 1) {
            return; // paused or deleted before it ran
        }
        HttpURLConnection connection = null;
        try {
            File file = new File(info.getPath());
            // Resumes from the smaller of the stored progress and the file's length. Progress 5000
            // with a 4096-byte file asks for bytes=4096-.
            long start = file.exists() ? Math.min(info.getProgress(), file.length()) : 0;
            connection = (HttpURLConnection) new URL(info.getUri()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            // A 200 means the whole file is coming, so writing restarts at 0. Any code other than
            // 200 or 206 fails the task with that code.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new DownloadException(code, "HTTP " + code + " for " + info.getUri());
            }
            if (info.getStatus() != 1) {
                return; // paused or deleted while connecting
            }
            String length = connection.getHeaderField("Content-Length");
            // A 206's Content-Length is only the rest of the file, so the total is start plus it:
            // start 4096 and length 6000 give 10096. With no header the size is start alone.
            info.setSize(start + (length == null ? 0 : Long.parseLong(length)));
            info.setProgress(start);
            // Status 2 is what keeps the write loop running.
            info.setStatus(2);
            notifier.addTask(info);
            write(connection.getInputStream(), file, start);
        } catch (DownloadException e) {
            fail(e);
        } catch (IOException | RuntimeException e) {
            // A bad Content-Length, whose NumberFormatException is a RuntimeException, also ends
            // here as ERROR_IO.
            fail(new DownloadException(DownloadException.ERROR_IO, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void write(InputStream in, File file, long start) throws IOException, DownloadException {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            // Cuts the file to start, dropping any bytes past the resume point; after a 200 this
            // empties it.
            out.setLength(start);
            out.seek(start);
            byte[] buffer = new byte[8192];
            long progress = start;
            long told = System.currentTimeMillis();
            int n;
            // Status is checked before each read, so a pause or delete stops the loop between 8 KB
            // reads.
            while (info.getStatus() == 2 && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress += n;
                info.setProgress(progress);
                // Progress goes to the notifier at most every 300 ms; the final state goes out
                // after the loop.
                if (System.currentTimeMillis() - told >= NOTIFY_INTERVAL) {
                    told = System.currentTimeMillis();
                    notifier.addTask(info);
                }
            }
            if (info.getStatus() != 2) {
                return; // paused or deleted: the manager has told it
            }
            // A stream that ends short of a known size fails as ERROR_IO. With size 0, when no
            // header came, any length is accepted and stored as the size.
            if (info.getSize() > 0 && progress < info.getSize()) {
                throw new DownloadException(DownloadException.ERROR_IO, "transfer ended at " + progress + " of " + info.getSize());
            }
            info.setSize(progress);
        } finally {
            out.close();
            in.close();
        }
        // Reached only when the loop ended with status still 2 and the size check passed.
        info.setStatus(5);
        notifier.addTask(info);
        listener.removeTask(info);
    }

    private void fail(DownloadException event) {
        // Only a task that is started or downloading fails here. A paused, deleted or finished
        // task keeps its status and nothing is reported.
        if (info.getStatus() != 1 && info.getStatus() != 2) {
            return;
        }
        info.setException(event);
        info.setStatus(6);
        notifier.addTask(info);
        listener.removeTask(info);
    }
}

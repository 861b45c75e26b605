/*
 * Runs every task on one cached pool that adds threads on demand and reuses idle ones.
 */
package com.yx.common.prefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's shared background threads.
 */
public class BackgroundTaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "usdk-task");
            // Daemon threads do not keep the process alive at exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static Future<?> submit(Runnable runnable) {
        return EXECUTOR.submit(runnable);
    }

    /**
     * post does exactly what execute does; submit also returns a Future for waiting or cancelling.
     */
    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}

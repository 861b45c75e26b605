/*
 * Counts talk time. start() stamps the elapsed-realtime clock and posts a tick on the main looper.
 * The tick reports mm:ss to the callback and reposts itself every second until stop() clears the
 * flag and removes it.
 */
package com.yx.ytx.call.utils.usdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * The talk timer: from start() it reports "mm:ss" every second on the main thread.
 */
public class USDKCallCounter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private USDKOnCallCounter callback;
    private long startTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The time is measured from the start stamp rather than by counting ticks, so late
            // ticks cause no drift; 125 s shows as 02:05.
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            if (callback != null) {
                callback.onCallCounter(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            }
            handler.postDelayed(this, 1000);
        }
    };

    public void setCallback(USDKOnCallCounter callback) {
        this.callback = callback;
    }

    public void start() {
        // A second start() while the counter runs is ignored, so the clock is not reset and no
        // second tick loop begins.
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public interface USDKOnCallCounter {
        void onCallCounter(String timeText);
    }
}

/*
 * Stand-in for the native wake-word engine's listener type (part of libivw, not available here).
 */
package com.iflytek.local_ivw;

public interface ivwListener {
    void onMVWWakeup(String status, int score);
}

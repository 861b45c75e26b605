package com.brasalio.isalessystem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits in a test for what the app does on other threads, running the main looper meanwhile. */
public final class Await {
    private Await() {
    }

    /** Waits (10 s at most) until the condition holds; the test fails on time-out. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        await("the condition", condition);
    }
}

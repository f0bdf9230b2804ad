package com.qihoo.express;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;

/** Shared by the tests: waits for the app's worker threads while the main looper runs. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, or fails after ms. */
    public static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + ms + " ms");
            }
            Thread.sleep(20);
        }
    }
}

/*
 * Two helpers for the Robolectric tests: pcSend posts a note over HTTP to the StandIn API host and
 * parses its JSON reply, and waitFor polls a condition while advancing the main looper.
 */
package com.qihoo.express;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import standin.StandIn;

/** Shared by the tests: waits for the app's worker threads while the main looper runs. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Sends a note to a tokey as another client (the PC side) does; the stand-in's answer. */
    public static JSONObject pcSend(String tokey, String permit, String note) throws Exception {
        // Both query values are URL-encoded, and a null permit drops the permitcode parameter
        // altogether.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StandIn.API_HOST + "/pc/send?tokey="
                + URLEncoder.encode(tokey, "UTF-8")
                + (permit == null ? "" : "&permitcode=" + URLEncoder.encode(permit, "UTF-8"))).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(note.getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, or fails after ms. */
    public static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Each round runs 50 ms of looper time so delayed messages fire, then sleeps 20 ms of
            // real time so worker threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The deadline is wall-clock time and is checked after the condition, so a condition
            // met in the last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + ms + " ms");
            }
            Thread.sleep(20);
        }
    }
}

/*
 * Runs the splash and register screens in Robolectric against the StandIn hosts. A first run must
 * register, store tokey, push token and permit code, and open the guide. A failed registration
 * leads to RegisterDeviceActivity, whose button retries. A later run with a stored version code
 * updates the device and opens the message list.
 */
package com.qihoo.express.activity;

import static com.qihoo.express.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.api.DeviceRegistrar;

import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;
import standin.StandIn;

/** First and later runs: the splash registers a new device or updates a stored one, then moves on. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {
    private MyApplication app;

    @Before
    public void setUp() {
        StandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // A random device id per test makes each registration a new device.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(UUID.randomUUID().toString());
    }

    @After
    public void serverUp() {
        // ApiStandIn.down is static; resetting it keeps a failing test from leaving the next one
        // offline.
        ApiStandIn.down = false;
    }

    /** Waits on the worker threads alone, so no delayed screen change runs meanwhile. */
    private static void waitForWorkers(java.util.concurrent.Callable<Boolean> c) throws Exception {
        // Sleeps in 20 ms steps up to 500 times, about 10 s, without idling the main looper, so a
        // screen change the splash has delayed stays queued. The final assertTrue fails if the
        // condition never held.
        for (int i = 0; i < 500 && !c.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(c.call());
    }

    private static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when the activity started nothing.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void firstRunRegistersAndOpensGuide() throws Exception {
        SplashyActivity splash = Robolectric.buildActivity(SplashyActivity.class).setup().get();
        // The registration is awaited on its own threads first; the splash finishes only once the
        // looper runs.
        waitForWorkers(() -> !app.hasNoPushToken());
        waitFor(splash::isFinishing, 10000);
        assertEquals(GuideActivity.class.getName(), next(splash));
        SharedPreferences p = app.getPreferences();
        assertNotNull(p.getString("tokey", null));
        assertNotNull(p.getString("push_token", null));
        assertTrue(p.contains("permitcode"));

        // a register screen left within its 3 s delay opens nothing after it
        ActivityController<RegisterDeviceActivity> left = Robolectric.buildActivity(RegisterDeviceActivity.class).setup();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(next(left.get()));
    }

    @Test
    public void serverDownShowsFailureAndTheButtonRegistersAgain() throws Exception {
        // With the API down, the splash must send the user to RegisterDeviceActivity, which shows
        // get_toid_fail and enables its button.
        ApiStandIn.down = true;
        SplashyActivity splash = Robolectric.buildActivity(SplashyActivity.class).setup().get();
        waitFor(splash::isFinishing, 10000);
        Intent toRegister = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterDeviceActivity.class.getName(), toRegister.getComponent().getClassName());
        ActivityController<RegisterDeviceActivity> c = Robolectric.buildActivity(RegisterDeviceActivity.class, toRegister).setup();
        RegisterDeviceActivity a = c.get();
        waitFor(a.registerButton::isEnabled, 10000);
        assertEquals(app.getString(R.string.get_toid_fail), a.waitingTextView.getText().toString());

        ApiStandIn.down = false;
        // With the API back, the button registers again, finishes and opens the guide.
        a.registerButton.performClick();
        waitFor(a::isFinishing, 10000);
        assertEquals(GuideActivity.class.getName(), next(a));
        assertNotNull(app.getToId());
        c.destroy();
    }

    @Test
    public void laterRunUpdatesDeviceInfoAndOpensList() throws Exception {
        // A first registration, then a saved version code and a wrong tokey, make this a later
        // run. The splash must bring the server's tokey back and open the list instead of the
        // guide.
        DeviceRegistrar.getInstance().registerDevice();
        waitForWorkers(() -> !app.hasNoPushToken());
        String tokey = app.getTokey();
        app.saveVersionCode();
        app.saveTokey("stale");

        SplashyActivity splash = Robolectric.buildActivity(SplashyActivity.class).setup().get();
        waitForWorkers(() -> tokey.equals(app.getTokey()));
        waitFor(splash::isFinishing, 10000);
        assertEquals(MessageListActivity.class.getName(), next(splash));
    }
}

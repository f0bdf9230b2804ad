/*
 * Launches the app through the Launcher and requires a SplashyActivity first. It then steps the
 * launcher, idling the main looper, until the current screen is a GuideActivity within 20 s, and
 * checks that registration left a toid in MyApplication.
 */
package com.qihoo.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qihoo.express.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Launcher;
import standin.StandIn;

/** The app starts from its manifest's launcher and reaches its first screens. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void launcherStartsSplashThenRegistersAndShowsGuide() throws Exception {
        StandIn.start();
        Launcher launcher = new Launcher(System.out);
        assertEquals("SplashyActivity", launcher.launchApp().getClass().getSimpleName());
        TestSupport.waitFor(() -> {
            launcher.step();
            return launcher.current() instanceof GuideActivity;
        }, 20000);
        assertNotNull(MyApplication.getInstance().getToId());
    }
}

/*
 * The start: runs the stand-in servers and launches the app in Robolectric through Launcher, the
 * stand-in for the Android host, for -Dstart.seconds (default 60), logging each screen it reaches.
 */
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandIn s = StandIn.start();
        System.out.println("stand-in on " + s.address + ":80, broker " + s.brokerUrl());
        Launcher launcher = new Launcher(System.out);
        launcher.launchApp();
        launcher.runFor(1000L * Long.getLong("start.seconds", 60L));
    }
}

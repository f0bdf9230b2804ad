/*
 * The start: runs the stand-in servers and launches the app in Robolectric through Launcher, the
 * stand-in for the Android host, for -Dstart.seconds (default 60), logging each screen it reaches.
 * -Dstart.taps=id,id,... plays the user: it taps each view so named (R.id) in turn once it shows.
 */
package standin;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.taps", "").split(",")));
        taps.removeAll(Collections.singleton(""));
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 60L);
        while (System.currentTimeMillis() < end) {
            launcher.step();
            Activity top = launcher.current();
            View v = taps.isEmpty() || top == null ? null
                    : top.findViewById(top.getResources().getIdentifier(taps.get(0), "id", top.getPackageName()));
            if (v != null && v.isShown()) {
                System.out.println("tap: " + taps.remove(0));
                v.performClick();
            }
            Thread.sleep(50);
        }
    }
}

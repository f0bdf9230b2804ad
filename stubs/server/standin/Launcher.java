/*
 * Stand-in for the Android host's activity manager under Robolectric: it launches the app from
 * its manifest's launcher entry, starts each activity and service the app asks for, finishes
 * them when the app does, and logs each screen it reaches with its visible texts.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public final class Launcher {
    private final PrintStream log;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private String shown = "";
    private Object lastToast;
    private Dialog lastDialog;

    public Launcher(PrintStream log) {
        this.log = log;
    }

    /** Starts the app as the home screen does: its launcher activity, on a phone whose external
     * storage is mounted and which granted the permissions the manifest asks for. */
    public Activity launchApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        log.println("launch " + intent.getComponent().getClassName());
        return start(intent);
    }

    /** The activity on top, or null. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
                log.println("outside the app: " + intent);
                return null;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Activity top = current();
        if (top != null && !top.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cn.getClassName());
        // Every started intent builds a new activity that is pushed on the stack, while intent
        // flags such as FLAG_ACTIVITY_CLEAR_TOP and manifest launch modes are ignored; Android
        // honours them and may reuse or clear activities already running.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
        stack.add(controller);
        log.println("screen: " + c.getSimpleName());
        shown = "";
        return controller.get();
    }

    /** Runs the main looper a little and carries out what the app asked of the host meanwhile. */
    @SuppressWarnings("unchecked")
    public void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent() == null ? null : next.getComponent().getClassName();
            // A service whose class lies outside the app's package is skipped here, while Android
            // would start another app's exported service.
            if (name == null || !name.startsWith(app.getPackageName())) {
                continue;
            }
            ServiceController<? extends Service> sc = services.get(name);
            if (sc == null) {
                sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                services.put(name, sc);
                log.println("service: " + name);
            }
            // Every start passes start id 1 here, while Android gives each onStartCommand call of
            // a running service a new, increasing start id.
            sc.withIntent(next).startCommand(0, 1);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> sc = next.getComponent() == null ? null
                    : services.remove(next.getComponent().getClassName());
            if (sc != null) {
                sc.destroy();
            }
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            gone.pause().stop().destroy();
            log.println("finished: " + gone.get().getClass().getSimpleName());
            if (!stack.isEmpty()) {
                // A result set by the finished activity is never delivered here, unlike Android,
                // which calls onActivityResult on the activity below before it resumes.
                stack.get(stack.size() - 1).restart().resume();
                log.println("screen: " + current().getClass().getSimpleName());
                shown = "";
            }
        }
        logTexts();
    }

    private void logTexts() {
        Activity top = current();
        if (top != null) {
            StringBuilder sb = new StringBuilder();
            texts(top.getWindow().getDecorView(), sb);
            if (!sb.toString().equals(shown)) {
                shown = sb.toString();
                log.println("  texts:" + shown);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            StringBuilder sb = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), sb);
            log.println("  dialog:" + sb);
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            log.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }
}

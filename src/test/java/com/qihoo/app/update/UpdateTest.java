/*
 * Drives the update flow under Robolectric. The host's answer is a JSON file written per test,
 * activities are built and clicked, and the tests check dialogs, notifications, started intents
 * and UpdateHelper's static flags. Checks and downloads finish asynchronously, so each step waits
 * with waitFor under a timeout. Notification 1 exists while a download runs and 3 appears once it
 * finishes. The version code read from the package manager anchors every answer.
 */
package com.qihoo.app.update;

import static com.qihoo.express.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.appupdate.AppUpdater;
import com.qihoo.express.R;
import com.qihoo.express.activity.AboutActivity;
import com.qihoo.express.activity.MessageListActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandIn;

/** About's update check, the download, the install, and the check when the list opens. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Application app;
    private ShadowNotificationManager notes;
    private int installed;
    private File answer;

    @Before
    public void setUp() throws Exception {
        // Called before each test; the same call later gives the directory the served apk files
        // are read from.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // UpdateHelper's flags are static and outlive a test, so both are reset before each one.
        UpdateHelper.checking = false;
        UpdateHelper.resetDownloading();
        answer = File.createTempFile("update_check", ".json");
        // The property points at the file answer() writes, so deleting that file makes the next
        // check fail.
        System.setProperty("standin.update", answer.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.update");
        answer.delete();
    }

    /** What the update host answers from now on. */
    private void answer(int verCode, int minVerCode, String md5) throws Exception {
        // A verCode above installed offers an update, and a minVerCode above installed makes it
        // forced. The tests pass "auto" as the md5 for downloads that succeed and a fixed value
        // for the one that fails.
        Files.write(answer.toPath(), ("{\"verCode\":" + verCode + ",\"verName\":\"v" + verCode + "\",\"url\":"
                + "\"http://updates.example/android/express-" + verCode + ".apk\",\"description\":\"news\",\"md5\":\""
                + md5 + "\",\"minVerCode\":" + minVerCode + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for a shown dialog whose positive (or negative) button reads the given text. */
    private AlertDialog dialog(int positive, int negative) throws Exception {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A negative of 0 demands that no negative button is visible; a text of -1 in has()
            // accepts any label.
            return d != null && d.isShowing() && has(d, AlertDialog.BUTTON_POSITIVE, positive)
                    && (negative == 0 ? !has(d, AlertDialog.BUTTON_NEGATIVE, -1) : has(d, AlertDialog.BUTTON_NEGATIVE, negative));
        }, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private boolean has(AlertDialog d, int which, int text) {
        View b = d.getButton(which);
        return b != null && b.getVisibility() == View.VISIBLE
                && (text == -1 || app.getString(text).equals(((TextView) b).getText().toString()));
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper runs whatever the click posted before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void close(AlertDialog d) {
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(String action, long ms) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started activity, matching the action or, for explicit intents, the
            // component's class name; the last match wins.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (action.equals(i.getAction() != null ? i.getAction() : i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, ms);
        return found[0];
    }

    private AboutActivity checkFromAbout() {
        // setup() takes the activity through create, start and resume before the check button is
        // clicked.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.check_update).performClick();
        return about;
    }

    @Test
    public void aboutFindsUpdateThenDownloadsAndInstallsIt() throws Exception {
        // One version newer, with the installed version as minimum: an optional update, so both
        // "update now" and "skip" show.
        answer(installed + 1, installed, "auto");
        AboutActivity about = checkFromAbout();
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.version_text_view)).getText().toString());
        AlertDialog checking = ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog is already showing when the click returns.
        assertTrue(checking instanceof ProgressDialog && checking.isShowing());
        click(dialog(R.string.update_update_now, R.string.update_update_skip), AlertDialog.BUTTON_POSITIVE);

        waitFor(() -> notes.getNotification(1) != null, 10000);
        // The download notification's content intent is the one that opens the download screen.
        Intent screen = shadowOf(notes.getNotification(1).contentIntent).getSavedIntent();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, screen).setup().get();
        waitFor(() -> download.progressBar.getProgress() == 100, 10000);

        Intent install = started(Intent.ACTION_VIEW, 10000);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package handed to the installer must match, byte for byte, the file served for the
        // new version.
        assertArrayEquals(Files.readAllBytes(new File(StandIn.start().dir, "android/express-" + (installed + 1) + ".apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        waitFor(download::isFinishing, 5000);
        // After the download finishes, the progress notification is gone and notification 3 is
        // posted.
        assertNull(notes.getNotification(1));
        assertNotNull(notes.getNotification(3));

        // The download has ended: the next check asks the host again and shows its answer.
        answer(installed, 1, "auto");
        checkFromAbout();
        assertEquals(app.getString(R.string.update_msg_no_updates), shadowOf(dialog(R.string.update_ok, 0)).getMessage().toString());
    }

    @Test
    public void listOpeningChecksAtMostOnceADayUnlessForced() throws Exception {
        answer(installed + 1, installed, "auto");
        Robolectric.buildActivity(MessageListActivity.class).setup();
        click(dialog(R.string.update_update_now, R.string.update_update_skip), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(UpdateHelper.checking);
        Robolectric.buildActivity(MessageListActivity.class).setup();
        // A second list opening on the same day starts no check, so checking stays false.
        assertFalse("checked twice in a day", UpdateHelper.checking);

        // A day later the host demands the update: only "update now", and the check repeats the same day.
        app.getSharedPreferences("upgrade_config", Context.MODE_PRIVATE).edit().putLong("check", 0).commit();
        // A minVerCode above the installed version forces the update, so no skip button appears.
        answer(installed + 1, installed + 1, "auto");
        Robolectric.buildActivity(MessageListActivity.class).setup();
        close(dialog(R.string.update_update_now, 0));
        waitFor(() -> new UpdateConfig(app).isForce(), 5000);
        // With force stored, the next opening checks again even though a check already ran today.
        Robolectric.buildActivity(MessageListActivity.class).setup();
        close(dialog(R.string.update_update_now, 0));

        // Once the host has nothing newer, force is cleared; automatic checks stay silent.
        answer(installed, 1, "auto");
        Robolectric.buildActivity(MessageListActivity.class).setup();
        waitFor(() -> !new UpdateConfig(app).isForce(), 10000);
        // An automatic check that finds nothing shows no dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Robolectric.buildActivity(MessageListActivity.class).setup();
        assertFalse(UpdateHelper.checking);
    }

    @Test
    public void manualCheckReportsNoNetworkFailureRetryAndNoUpdate() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the check fails at once with an OK-only message.
        shadowOf(cm).setActiveNetworkInfo(null);
        checkFromAbout();
        AlertDialog offline = dialog(R.string.update_ok, 0);
        assertEquals(app.getString(R.string.update_msg_no_network_availabel), shadowOf(offline).getMessage().toString());
        click(offline, AlertDialog.BUTTON_POSITIVE);
        assertFalse(offline.isShowing() || UpdateHelper.checking);
        // Restores the network saved above for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(network);

        // Without the answer file the host request fails, which gives retry and cancel.
        answer.delete();
        checkFromAbout();
        AlertDialog failed = dialog(R.string.update_retry, R.string.update_cancel);
        answer(installed + 1, installed, "auto");
        // Retry repeats the check, which now finds the update.
        click(failed, AlertDialog.BUTTON_POSITIVE);
        close(dialog(R.string.update_update_now, R.string.update_update_skip));

        answer(installed, 1, "auto");
        checkFromAbout();
        AlertDialog none = dialog(R.string.update_ok, 0);
        assertEquals(app.getString(R.string.update_msg_no_updates), shadowOf(none).getMessage().toString());
        click(none, AlertDialog.BUTTON_POSITIVE);
        assertFalse(UpdateHelper.checking);
    }

    @Test
    public void downloadScreenContinuesAndCancels() throws Exception {
        answer(installed + 1, installed, "auto");
        checkFromAbout();
        click(dialog(R.string.update_update_now, R.string.update_update_skip), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> notes.getNotification(1) != null, 10000);

        // While downloading, "check for update" reopens the download screen.
        checkFromAbout();
        Intent screen = started(DownloadActivity.class.getName(), 1000);
        DownloadActivity first = Robolectric.buildActivity(DownloadActivity.class, screen).setup().get();
        // ok finishes the screen while the download goes on, so a second screen can attach to it.
        first.findViewById(R.id.ok).performClick();
        assertTrue(first.isFinishing());
        DownloadActivity second = Robolectric.buildActivity(DownloadActivity.class, screen).setup().get();
        waitFor(() -> second.progressBar.getProgress() > 0, 5000);
        second.findViewById(R.id.cancel).performClick();
        assertTrue(second.isFinishing());

        // Gives the cancelled download time to clean up before its traces are checked.
        Thread.sleep(2500);
        assertNull(notes.getNotification(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The partial package under the files directory must have been deleted.
        assertFalse(new File(app.getFilesDir(), (installed + 1) + ".apk").exists());
        checkFromAbout(); // checks again instead of reopening the download screen
        close(dialog(R.string.update_update_now, R.string.update_update_skip));
    }

    @Test
    public void corruptPackageShowsFailureScreen() throws Exception {
        // A fixed md5 in place of "auto" sends the download to UpdateFailedActivity, with no
        // notifications left and nothing marked as downloaded.
        answer(installed + 1, installed, "00000000000000000000000000000000");
        checkFromAbout();
        click(dialog(R.string.update_update_now, R.string.update_update_skip), AlertDialog.BUTTON_POSITIVE);
        started(UpdateFailedActivity.class.getName(), 10000);
        assertNull(notes.getNotification(1));
        assertNull(notes.getNotification(3));
        assertFalse(AppUpdater.getInstance(app).isDownloaded());
    }
}

/*
 * Exercises the screens reached from SettingActivity in Robolectric against the StandIn hosts.
 * Each test registers a fresh device and opens the settings screen. It then taps a row, checks the
 * intent that row starts, and builds that screen from the intent by hand. Server answers are read
 * from the toasts they lead to, and pcSend checks from the sender's side that a new tokey or
 * permit code took effect. ApiStandIn.down makes the API fail and is reset after each test.
 */
package com.qihoo.express.activity;

import static com.qihoo.express.TestSupport.pcSend;
import static com.qihoo.express.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.api.DeviceRegistrar;
import com.qihoo.express.dao.MessageDao;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiStandIn;
import standin.StandIn;

/** The screens reached from Settings (guide, key, permit code, share, feedback, clear all, agreement), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private MyApplication app;
    /**
     * Built once per test after registration, so its rows show the new device's tokey.
     */
    private ActivityController<SettingActivity> settings;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        register();
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
    }

    @After
    public void serverUp() {
        ApiStandIn.down = false;
    }

    /** Binds this phone as a new device (new box) and waits for its toid and tokey. */
    private void register() throws Exception {
        // A new random device id, so registerDevice binds a new device with its own box.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(UUID.randomUUID().toString());
        String before = app.getTokey();
        DeviceRegistrar.getInstance().registerDevice();
        // Done when a non-null tokey differs from the one held before the call.
        waitFor(() -> app.getTokey() != null && !app.getTokey().equals(before), 10000);
    }

    /** Taps a row and starts the screen it asks for, as Android would. */
    private <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        // Robolectric records the started intent but starts nothing, so the screen is built from
        // that intent here after its class is checked.
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the tap, then waits for the toast it leads to. */
    private String toastAfter(Runnable tap) throws Exception {
        // Resetting first keeps an earlier toast from ending the wait.
        ShadowToast.reset();
        tap.run();
        waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the key editor, saves key and confirms when asked; the toast. */
    private String editTokey(String key) throws Exception {
        EditTokeyActivity a = open(settings.get(), R.id.edit_toid_layout, EditTokeyActivity.class);
        a.tokeyEdit.setText(key);
        return toastAfter(() -> {
            // The confirm dialog is answered inside the tap, so the wait covers the server's reply
            // to the change.
            a.rightButton.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
    }

    @Test
    public void guideFromSettingsHasThreePagesBlocksBackAndStartsTheList() {
        GuideActivity guide = open(settings.get(), R.id.guide_layout, GuideActivity.class);
        assertEquals(3, guide.guideGallery.getAdapter().getCount());
        // A full back press, down then up, must not finish the guide; only the start button leaves
        // it, opening the list.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(guide.isFinishing());
        guide.startButton.performClick();
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void editTokeyClosesUnchangedRefusesEmptyAndSavesAChange() throws Exception {
        assertEquals(app.getString(R.string.toid, app.getTokey()), settings.get().toidTextView.getText().toString());
        EditTokeyActivity a = open(settings.get(), R.id.edit_toid_layout, EditTokeyActivity.class);
        // Saving an unchanged key just closes the editor; a blank key is refused with
        // toast_edit_tokey.
        a.rightButton.performClick();
        assertTrue(a.isFinishing());
        a = open(settings.get(), R.id.edit_toid_layout, EditTokeyActivity.class);
        a.tokeyEdit.setText(" ");
        a.rightButton.performClick();
        assertEquals(app.getString(R.string.toast_edit_tokey), ShadowToast.getTextOfLatestToast());

        // nanoTime makes the key one that no earlier box already holds.
        String key = "k" + System.nanoTime();
        assertEquals(app.getString(R.string.toast_edit_tokey_success), editTokey(key));
        assertEquals(key, app.getTokey());
        // Pausing and resuming the settings screen refreshes its tokey text.
        settings.pause().resume();
        assertEquals(app.getString(R.string.toid, key), settings.get().toidTextView.getText().toString());
        // A note sent to the new key is accepted.
        assertEquals(0, pcSend(key, null, "hello").getInt("errno"));
    }

    @Test
    public void tokeyErrnosEachToastTheirOwnText() throws Exception {
        // 'no!' is refused as illegal.
        assertEquals(app.getString(R.string.tokey_illegal_from_8), editTokey("no!"));
        String taken = app.getTokey();
        // Clearing the cached deviceId field and its stored preference makes register() bind a
        // second device, which then asks for the first device's key.
        java.lang.reflect.Field devid = MyApplication.class.getDeclaredField("deviceId");
        devid.setAccessible(true);
        devid.set(app, null);
        app.getPreferences().edit().remove("deviceID").commit();
        register();
        assertEquals(app.getString(R.string.tokey_has_already_been_used), editTokey(taken));
        // The second device succeeds three times, and its fourth change hits the modify limit.
        for (int i = 0; i < 3; i++) {
            assertEquals(app.getString(R.string.toast_edit_tokey_success), editTokey("k" + System.nanoTime()));
        }
        assertEquals(app.getString(R.string.tokey_modify_limit), editTokey("k" + System.nanoTime()));
        // A down API gives net_error, and an unknown toid gives tokey_illegal.
        ApiStandIn.down = true;
        assertEquals(app.getString(R.string.net_error), editTokey("k" + System.nanoTime()));
        ApiStandIn.down = false;
        app.saveToId("unknown");
        assertEquals(app.getString(R.string.tokey_illegal), editTokey("k" + System.nanoTime()));
    }

    @Test
    public void permitCodeIsSavedMaskedAndAskedOfSenders() throws Exception {
        EditPermitCodeActivity p = open(settings.get(), R.id.edit_permitcode_layout, EditPermitCodeActivity.class);
        // The input is hidden until the checkbox is ticked.
        assertEquals(View.GONE, p.inputLayout.getVisibility());
        p.needPermitCheckBox.performClick();
        assertEquals(View.VISIBLE, p.inputLayout.getVisibility());
        p.permitEdit.setText("open-1234");
        assertEquals(app.getString(R.string.toast_edit_permit_success), toastAfter(p.rightButton::performClick));
        assertTrue(p.isFinishing());
        assertTrue(app.isNeedPermit());
        assertEquals("open-1234", app.getPermitCode());
        p = open(settings.get(), R.id.edit_permitcode_layout, EditPermitCodeActivity.class);
        // When reopened, the saved code is shown masked as six asterisks.
        assertEquals("******", p.permitEdit.getText().toString());
        // A sender without the code gets errno 107; with the code, errno 0.
        assertEquals(107, pcSend(app.getTokey(), null, "hello").getInt("errno"));
        assertEquals(0, pcSend(app.getTokey(), "open-1234", "hello").getInt("errno"));
    }

    @Test
    public void permitCodeLengthCheckboxAndFailureRules() throws Exception {
        EditPermitCodeActivity p = open(settings.get(), R.id.edit_permitcode_layout, EditPermitCodeActivity.class);
        p.needPermitCheckBox.performClick();
        // An empty code toasts toast_edit_tokey, and codes of 3 and 17 characters toast the length
        // rule. The 16-character code that follows is accepted.
        for (String code : new String[] {"", "abc", "12345678901234567"}) {
            p.permitEdit.setText(code);
            p.rightButton.performClick();
            assertEquals(app.getString(code.isEmpty() ? R.string.toast_edit_tokey : R.string.toast_edit_tokey_length),
                    ShadowToast.getTextOfLatestToast());
        }
        p.permitEdit.setText("1234567890123456");
        // A failed save keeps the editor open and the permit unset; the same tap succeeds once the
        // API is up.
        ApiStandIn.down = true;
        assertEquals(app.getString(R.string.toast_edit_permit_fail), toastAfter(p.rightButton::performClick));
        assertFalse(p.isFinishing() || app.isNeedPermit());
        ApiStandIn.down = false;
        assertEquals(app.getString(R.string.toast_edit_permit_success), toastAfter(p.rightButton::performClick));
        assertTrue(app.isNeedPermit());

        p = open(settings.get(), R.id.edit_permitcode_layout, EditPermitCodeActivity.class);
        // Unticking disables the input. Saving then turns the permit off, and senders without a
        // code are accepted again.
        p.needPermitCheckBox.performClick();
        assertFalse(p.permitEdit.isEnabled());
        assertEquals(app.getString(R.string.toast_edit_permit_success), toastAfter(p.rightButton::performClick));
        assertFalse(app.isNeedPermit());
        assertEquals(0, pcSend(app.getTokey(), null, "hello").getInt("errno"));
    }

    @Test
    public void shareSendsTheTokeyAndThePermitCodeWhenNeeded() throws Exception {
        String tokey = app.getTokey();
        // The share row starts an SMS intent whose body is the go_shares text with the tokey.
        settings.get().findViewById(R.id.calling_friends_layout).performClick();
        Intent sms = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(app.getString(R.string.go_shares, tokey), sms.getStringExtra("sms_body"));
        EditPermitCodeActivity p = open(settings.get(), R.id.edit_permitcode_layout, EditPermitCodeActivity.class);
        p.needPermitCheckBox.performClick();
        p.permitEdit.setText("pc1234");
        toastAfter(p.rightButton::performClick);
        // reinstalled: the phone binds again and learns from the server that its box needs the code
        app.getPreferences().edit().clear().commit();
        DeviceRegistrar.getInstance().registerDevice();
        waitFor(app::isNeedPermit, 10000);
        settings.get().findViewById(R.id.calling_friends_layout).performClick();
        assertEquals(app.getString(R.string.go_shares, tokey) + app.getString(R.string.go_shares_permit, "pc1234"),
                shadowOf(settings.get()).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void feedbackNeedsContentThenReachesTheFeedbackHostAndCloses() throws Exception {
        FeedBackActivity fb = open(settings.get(), R.id.feedback_layout, FeedBackActivity.class);
        View send = fb.findViewById(R.id.right_btn);
        // Sending with no content toasts feedback_tip_nocontent.
        send.performClick();
        assertEquals(app.getString(R.string.feedback_tip_nocontent), ShadowToast.getTextOfLatestToast());
        // A random suffix makes the content unique, so finding it in feedback.txt under StandIn's
        // directory shows that this send arrived.
        String content = "works " + UUID.randomUUID();
        fb.contentEdit.setText(content);
        assertEquals(app.getString(R.string.feedback_tip_success), toastAfter(send::performClick));
        assertTrue(fb.isFinishing());
        File kept = new File(StandIn.start().dir, "feedback.txt");
        assertTrue(new String(Files.readAllBytes(kept.toPath()), "UTF-8").contains(content));
    }

    @Test
    public void deleteAllClearsTheStoreAndTheOpenList() throws Exception {
        // One note is on the server before the list opens, and the list must show it before the
        // delete.
        pcSend(app.getTokey(), null, "hello");
        ActivityController<MessageListActivity> list = Robolectric.buildActivity(MessageListActivity.class).setup();
        waitFor(() -> list.get().adapter.getCount() == 1, 10000);
        settings.get().findViewById(R.id.delete_all_messages_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The open list must empty within 2 s of polling, and send.db must be empty too.
        waitFor(() -> list.get().adapter.getCount() == 0, 2000);
        assertTrue(MessageDao.getInstance().queryActive().isEmpty());
        assertEquals(app.getString(R.string.setting_del_all_messages_successed_tips), ShadowToast.getTextOfLatestToast());
        list.destroy();
    }

    @Test
    public void agreementShowsTheBundledPage() throws Exception {
        AgreementActivity a = open(settings.get(), R.id.licensing_agreement_layout, AgreementActivity.class);
        // The web view loads the agreement from the app's assets.
        assertEquals("file:///android_asset/agreement.htm", shadowOf(a.protocolWebView).getLastLoadedUrl());
        try (InputStream page = a.getAssets().open("agreement.htm")) {
            // The \A delimiter makes next() read the whole asset, which must contain markup.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<"));
        }
    }
}

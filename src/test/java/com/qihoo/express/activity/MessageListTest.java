/*
 * Drives MessageListActivity in Robolectric against the StandIn hosts. Notes are sent with pcSend,
 * and the list fetches them when it opens, on pull-to-refresh or on the push broadcast. The
 * results are read both from the adapter and from MessageDao. The photo tests play the camera or
 * the media store, confirm ChoosePhotoActivity's preview and feed its result back to the list.
 * Each test starts from a freshly registered device and a new DAO instance, and the static down
 * flags are reset after it. Helpers find views by their text, then climb to the row or clickable
 * ancestor that holds them.
 */
package com.qihoo.express.activity;

import static com.qihoo.express.TestSupport.pcSend;
import static com.qihoo.express.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.app.update.UpdateConfig;
import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.api.DeviceRegistrar;
import com.qihoo.express.dao.MessageDao;
import com.qihoo.express.download.TransferInfo;
import com.qihoo.express.model.ExpressInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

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
import standin.UploadStandIn;

/** Fetching, photo upload and message actions through the message list against the stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private MyApplication app;

    /** The host's media store: its scanner keeps a file's uri; a picked picture's row gives its path. */
    public static final class Media extends ContentProvider {
        /**
         * Holds what query puts in the DATA column; the gallery test points it at a JPEG it wrote
         * before picking.
         */
        static String path;

        /**
         * Ignores method and extras: whatever path arg holds comes back as a file uri under
         * EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Ignores every argument and always yields one row; a null path gives a null cell.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // StandIn.start() comes first, then dropDao, so no DAO opened by an earlier test is reused
        // here.
        StandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        dropDao();
        // A random device id makes registerDevice bind a new device, so every test gets an empty
        // box on the server.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(UUID.randomUUID().toString());
        DeviceRegistrar.getInstance().registerDevice();
        // Registration runs on worker threads, so the list is opened only after the push token is
        // stored.
        waitFor(() -> !app.hasNoPushToken(), 10000);
        // Registered under MediaStore.AUTHORITY, Media answers the app's media-store calls and
        // queries.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        new UpdateConfig(app).scheduleNextCheck(); // no update dialog over the list
    }

    @After
    public void serversUp() throws Exception {
        // The down flags are static and outlive the test, so a test that leaves a server down
        // would break the next one.
        ApiStandIn.down = false;
        UploadStandIn.down = false;
        dropDao();
    }

    /** Each test has its own send.db: the DAO singleton must not outlive it. */
    private static void dropDao() throws Exception {
        // Clears the static messageDao field by reflection, so the next getInstance builds an
        // instance on the current test's database.
        java.lang.reflect.Field dao = MessageDao.class.getDeclaredField("messageDao");
        dao.setAccessible(true);
        dao.set(null, null);
    }

    /** Another client sends a note to this phone's box. */
    private void send(String note) throws Exception {
        // An errno of 0 is the accepted send; no permit code is passed.
        assertEquals(0, pcSend(app.getTokey(), null, note).getInt("errno"));
    }

    private boolean tip(MessageListActivity a, int text) {
        // Both parts matter: the tip must be this string and the refresh must have stopped, so a
        // wait on this ends only after the fetch is fully shown.
        return app.getString(text).equals(a.tipsText.getText().toString()) && !a.listView.isRefreshing();
    }

    private MessageListActivity open(int tip) throws Exception {
        // setup() runs create, start and resume, which starts the opening fetch that the wait then
        // follows.
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitFor(() -> tip(a, tip), 10000);
        return a;
    }

    private static List<ExpressInfo> stored() {
        return MessageDao.getInstance().queryActive();
    }

    private static void pull(MessageListActivity a) {
        // Makes one drag at x=100, all events stamped with the same time: down at y=10, moves to
        // 200 and 400, up at 400. The 390-pixel pull must leave the list refreshing.
        long t = SystemClock.uptimeMillis();
        // Clearing the tip first keeps tip() from taking the tip of an earlier fetch as the result
        // of this pull.
        a.tipsText.setText("");
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] m : moves) {
            a.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        }
        assertTrue(a.listView.isRefreshing());
    }

    /** The view showing text under root, or null. */
    private static View find(View root, String text) {
        // Searches depth-first: this view matches if it is a TextView whose text equals text;
        // otherwise the children are searched in order and the first match wins.
        View found = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? root : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    private static void clickPopupItem(String title) {
        // The popup's listener sits on an item layout, not on its text view, so the walk climbs
        // parents from the matching text until one has a click listener. A title that isn't shown
        // makes find return null and the loop throw.
        View v = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static int position(ListView list, String title) {
        int i = 0;
        // Compares each adapter item's toString with title; the scan has no bound, so the title
        // must be among the items.
        while (!title.equals(list.getAdapter().getItem(i).toString())) {
            i++;
        }
        return i;
    }

    private static void clickDialogItem(String title) {
        // Works on the latest AlertDialog, the choice list that the menu's send item opens.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(position(d.getListView(), title));
    }

    /** Taps an item of the context menu, which a long press shows as a popup list. */
    private static void clickMenuItem(String title) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // performItemClick goes through the list's item-click listener with a null view and id 0;
        // the position comes from the adapter.
        menu.performItemClick(null, position(menu, title), 0);
    }

    /** A finger held on the row past the long-press time. */
    private static void longPress(MessageListActivity a, View row) {
        int[] at = new int[2];
        // The touch is sent to the decor view, so it needs window coordinates: the row's top-left
        // plus half its size gives its centre.
        row.getLocationInWindow(at);
        View window = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 1500 ms of looper time passes the long-press timeout, so the pending long-click runs
        // before the finger lifts; the up event keeps the down time t.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void confirm() {
        // Idling after the click runs what the confirmed action posts, so the assertions that
        // follow see the adapter already changed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the list showing the message with this text (row 0 is the pull header). */
    private static View row(MessageListActivity a, String text) {
        View v = find(a.listView.getRefreshableView(), text);
        // Climbs until the parent is the ListView itself, which gives the row. It returns null if
        // no view shows the text yet, which the waits rely on.
        while (v != null && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void newMessagesShowNewestFirstWithTipsAndAreReportedAndKept() throws Exception {
        // Sent before the list opens, so the opening fetch brings it.
        send("first");
        ActivityController<MessageListActivity> c = Robolectric.buildActivity(MessageListActivity.class).setup();
        MessageListActivity a = c.get();
        waitFor(() -> tip(a, R.string.new_msg_tips), 10000);
        assertEquals(1, a.adapter.getCount());
        // delivered messages are reported with Main.delMultiMsg, then marked retained
        waitFor(() -> stored().get(0).getRetained() == -1, 10000);

        // Two more notes make a fetch that must put the newest first: third, second, then first.
        send("second");
        send("third");
        pull(a);
        waitFor(() -> tip(a, R.string.new_msg_tips), 10000);
        assertEquals("third", a.adapter.getItems().get(0).getContent());
        assertEquals("second", a.adapter.getItems().get(1).getContent());
        assertEquals("first", a.adapter.getItems().get(2).getContent());
        assertTrue(row(a, "third") != null);
        // A pull with nothing new keeps the three rows and shows the no-new-messages tip.
        pull(a);
        waitFor(() -> tip(a, R.string.no_new_msg_count), 10000);
        assertEquals(3, a.adapter.getCount());

        // With ApiStandIn.down set, the fetch fails and the failure shows as a toast.
        ApiStandIn.down = true;
        pull(a);
        waitFor(() -> app.getString(R.string.get_new_msg_fail).equals(ShadowToast.getTextOfLatestToast()), 10000);
        ApiStandIn.down = false;
        // The first screen is destroyed before the second opens, so the second's three rows,
        // newest first, come from send.db.
        c.pause().stop().destroy();

        MessageListActivity b = open(R.string.no_new_msg_count);
        assertEquals(3, b.adapter.getCount());
        assertEquals("third", b.adapter.getItems().get(0).getContent());
        assertEquals(3, stored().size());
    }

    /** The push service's broadcast of a notice. */
    private void notice() {
        app.sendBroadcast(new Intent("com.qihoo.express.push.message.broadcast").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noticesCloseTogetherFetchOnceAndANoticeDuringAFetchFetchesAfterIt() throws Exception {
        MessageListActivity a = open(R.string.no_new_msg_count);
        send("one");
        // Sends two notices close together; once the looper has run them, the list must already be
        // refreshing.
        notice();
        notice();
        assertTrue(a.listView.isRefreshing());
        waitFor(() -> a.handler.hasMessages(1), 10000); // the fetch has its answer, not yet shown
        // 'two' is sent while the first fetch's answer waits in the handler. The notice that
        // follows must start another fetch after that one, and only that fetch can bring 'two'.
        send("two");
        notice();
        waitFor(() -> !a.listView.isRefreshing() && a.adapter.getCount() >= 2, 10000);
        // Two more seconds of looper time give any extra fetch from the doubled notices the chance
        // to run; the counts staying at 2 show that no note was added twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, a.adapter.getCount());
        assertEquals(2, stored().size());
    }

    /** Plays the camera: it writes a picture to the file the app named. */
    private static void writePhoto(File f) throws Exception {
        // mkdirs creates the parent directory if it is absent; ImageIO.write then stores a black
        // 640×480 JPEG there.
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    /** Confirms the preview the list opened and hands its answer back to the list. */
    private static void confirmPreview(MessageListActivity a) throws Exception {
        // The preview is the activity the list started for a result; its intent carries the
        // picture to ChoosePhotoActivity.
        Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
        ChoosePhotoActivity p = Robolectric.buildActivity(ChoosePhotoActivity.class, preview).setup().get();
        // The wait lets the picture load into the image view before the right button confirms it.
        waitFor(() -> p.imageView.getDrawable() != null, 10000);
        p.rightButton.performClick();
        assertTrue(p.isFinishing());
        // receiveResult delivers the preview's result code and intent to the list's
        // onActivityResult, under the request that started it.
        shadowOf(a).receiveResult(preview, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private static void waitForSequence(MessageListActivity a, int sequence) throws Exception {
        // The status must match in both the first adapter item and the first stored row, within 20
        // s. The tests wait for 3 once an upload is sent and for 5 once it has failed.
        waitFor(() -> a.adapter.getCount() == 1 && a.adapter.getItems().get(0).getLocalStatus() == sequence
                && stored().get(0).getLocalStatus() == sequence, 20000);
    }

    /** Uploaded, then sent into the box with Main.sendMsg. */
    private void waitForSent(MessageListActivity a) throws Exception {
        waitForSequence(a, 3);
        // The stored content turning into the upload_message string shows that the sendMsg step
        // finished after the upload.
        waitFor(() -> app.getString(R.string.upload_message).equals(stored().get(0).getContent()), 10000);
    }

    @Test
    public void cameraPhotoIsPreviewedAndUploadedIntoTheBox() throws Exception {
        MessageListActivity a = open(R.string.no_new_msg_count);
        // The right button opens a popup whose items are found by their text.
        a.rightButton.performClick();
        clickPopupItem(app.getString(R.string.camera_upload));
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the picture where EXTRA_OUTPUT points, then returns RESULT_OK with no data, since
        // the file already holds the picture.
        writePhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        confirmPreview(a);

        waitForSent(a);
        ExpressInfo msg = stored().get(0);
        String url = msg.getFileUrl();
        // The file url must start with StandIn.fileUrl(""). The rest of it names a file that must
        // exist under StandIn's files directory, and the thumbnail url starts with the thumb_
        // prefix.
        assertTrue(url, url.startsWith(StandIn.fileUrl("")));
        assertTrue(new File(StandIn.start().files(), url.substring(StandIn.fileUrl("").length())).isFile());
        assertTrue(msg.getFileThumb().startsWith(StandIn.fileUrl("thumb_")));
        // an uploaded row opens its picture
        waitFor(() -> row(a, msg.getContent()) != null, 10000);
        // Tapping the thumbnail of a sent photo row must start BrowseImageActivity.
        row(a, msg.getContent()).findViewById(R.id.file_thumb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(BrowseImageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // a later note takes the photo's row: that row no longer stands for the upload
        send("after the photo");
        pull(a);
        waitFor(() -> row(a, "after the photo") != null, 10000);
        // Every holder still mapped in transferHolders must map to the task of the message it now
        // shows; a stale entry from the reused photo row would fail assertSame.
        for (Map.Entry<MessageViewHolder, TransferInfo> e : a.transferHolders.entrySet()) {
            assertSame(e.getValue(), e.getKey().message.getTask());
        }
    }

    @Test
    public void previewOfAnUnreadableFileToastsAndCancelReturnsNothing() throws Exception {
        // The file is absent at first, so the preview must toast choose_photo_error and finish.
        // The same intent is reused once the file exists.
        File photo = new File(app.getCacheDir(), "gone.jpg");
        Intent i = new Intent(app, ChoosePhotoActivity.class).putExtra("photo_path", photo.getPath());
        ChoosePhotoActivity bad = Robolectric.buildActivity(ChoosePhotoActivity.class, i).setup().get();
        waitFor(bad::isFinishing, 10000);
        assertEquals(app.getString(R.string.choose_photo_error), ShadowToast.getTextOfLatestToast());
        writePhoto(photo);
        ChoosePhotoActivity p = Robolectric.buildActivity(ChoosePhotoActivity.class, i).setup().get();
        waitFor(() -> p.imageView.getDrawable() != null, 10000);
        // The left button cancels: the activity finishes with RESULT_CANCELED.
        p.leftButton.performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
    }

    @Test
    public void galleryUploadThatFailsIsMarkedAndATapRetriesIt() throws Exception {
        // Media.query hands this path back for any picked uri, so it must point at a real picture
        // before the pick.
        Media.path = new File(app.getCacheDir(), "picked.jpg").getPath();
        writePhoto(new File(Media.path));
        MessageListActivity a = open(R.string.no_new_msg_count);
        // Uploads fail from here on, set before the photo is chosen.
        UploadStandIn.down = true;
        a.rightButton.performClick();
        clickPopupItem(app.getString(R.string.gallery_upload));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Any content uri will do, since Media ignores the uri.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        confirmPreview(a);

        // Status 5 marks the failed upload, and its row shows upload_fail_tips. Once the server is
        // back up, tapping that row's thumbnail retries the upload until it reaches 3 and is sent.
        waitForSequence(a, 5);
        waitFor(() -> row(a, app.getString(R.string.upload_fail_tips)) != null, 10000);
        UploadStandIn.down = false;
        row(a, app.getString(R.string.upload_fail_tips)).findViewById(R.id.file_thumb).performClick();
        waitForSent(a);
    }

    @Test
    public void bothMenusCopySendAndDelete() throws Exception {
        // Two notes: one is handled through the row's operate icon, the other through the
        // long-press menu.
        send("by menu");
        send("by long press");
        MessageListActivity a = open(R.string.new_msg_tips);

        View icon = row(a, "by menu").findViewById(R.id.operate_icon);
        icon.performClick();
        // Copy puts the text on the clipboard and toasts copy_tips.
        clickPopupItem(app.getString(R.string.copy));
        assertEquals(app.getString(R.string.copy_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("by menu", app.getSystemService(ClipboardManager.class).getText().toString());
        icon.performClick();
        clickPopupItem(app.getString(R.string.send));
        // Send opens a choice dialog. The SMS item starts an activity with the text under
        // sms_body; the email item starts an ACTION_SEND with it under EXTRA_TEXT.
        clickDialogItem(app.getString(R.string.choose_send_type_sms));
        assertEquals("by menu", shadowOf(a).getNextStartedActivity().getStringExtra("sms_body"));
        icon.performClick();
        clickPopupItem(app.getString(R.string.send));
        clickDialogItem(app.getString(R.string.choose_send_type_email));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("by menu", mail.getStringExtra(Intent.EXTRA_TEXT));
        icon.performClick();
        clickPopupItem(app.getString(R.string.delete));
        // Delete asks first; after confirming, the row leaves both the adapter and send.db.
        confirm();
        assertEquals(1, a.adapter.getCount());
        assertEquals("by long press", stored().get(0).getContent());
        assertEquals(1, stored().size());

        String[] items = {"copy", "choose_send_type_sms", "choose_send_type_email", "menu_del"};
        // Menu items are found by string resource name through getIdentifier. Each round idles
        // first, so the previous action's posted work has finished before the next long press.
        for (String item : items) {
            shadowOf(Looper.getMainLooper()).idle();
            longPress(a, row(a, "by long press"));
            clickMenuItem(app.getString(app.getResources().getIdentifier(item, "string", app.getPackageName())));
        }
        assertEquals("by long press", app.getSystemService(ClipboardManager.class).getText().toString());
        // The email intent is read before the SMS one, the reverse of the order in which they were
        // started.
        assertEquals("by long press", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("by long press", shadowOf(a).getNextStartedActivity().getStringExtra("sms_body"));
        // The last menu item, menu_del, left a confirm dialog; confirming empties both the list
        // and send.db.
        confirm();
        assertEquals(0, a.adapter.getCount());
        assertEquals(0, stored().size());
    }

    /** What a previous run left in send.db: the merge with it, its report and its uploads. */
    @Test
    public void storedRowsAreReportedRetainedOrClearedAndInterruptedUploadsShowFailed() throws Exception {
        // Rows are inserted straight into the DAO before the list opens, the way a previous run
        // would have left them.
        MessageDao dao = MessageDao.getInstance();
        // Row 901 is already deleted and retained -1, so it must not be shown.
        ExpressInfo hidden = new ExpressInfo("901", app.getToId(), "PC", "deleted", 0, "", "", "", "", "", "", "", 0, 0, "1", "1");
        hidden.setDeleted(true);
        hidden.setRetained(-1);
        dao.insert(hidden);
        // Row 902 is stored but not yet reported.
        dao.insert(new ExpressInfo("902", app.getToId(), "PC", "unreported", 0, "", "", "", "", "", "", "", 0, 0, "2", "2"));
        File photo = new File(app.getCacheDir(), "left.jpg");
        writePhoto(photo);
        // An upload row (msg id -1, msg type 1, local status 1) that points at a real file.
        ExpressInfo upload = new ExpressInfo("-1", app.getToId(), "me", null, 1, null, null, "left.jpg", null, null, null, null, photo.length(), 0, "3", "3");
        upload.setMsgType(1);
        upload.setLocalStatus(1);
        upload.setLocalPath(photo.getPath());
        dao.insert(upload);
        send("new");

        // Opening merges the fetched note with the stored rows. The new note comes first, then the
        // upload shown with local status 5, then the unreported note, while 901 stays hidden.
        MessageListActivity a = open(R.string.new_msg_tips);
        assertEquals("new", a.adapter.getItems().get(0).getContent());
        assertEquals(5, a.adapter.getItems().get(1).getLocalStatus());
        assertEquals("unreported", a.adapter.getItems().get(2).getContent());
        assertEquals(3, a.adapter.getCount());
        // the unreported and the new message are reported; the hidden retained one leaves send.db
        waitFor(() -> stored().size() == 3 && stored().get(0).getRetained() == -1
                && stored().get(2).getRetained() == -1, 10000);
        // 901 is gone from send.db, while the upload row keeps retained 0.
        assertTrue(dao.queryByMsgId("901") == null);
        assertEquals(0, stored().get(1).getRetained());
    }
}

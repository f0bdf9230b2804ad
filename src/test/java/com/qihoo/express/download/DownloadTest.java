/*
 * Drives attachment and picture downloads through the message list and the image viewer against
 * the StandIn service, then checks what DownloadManager leaves in the cache directory. setUp
 * mounts external storage at TransferInfo.STORAGE_ROOT so the app's cache paths exist, clears
 * MessageDao's static instance, registers a new device and schedules an update check. Each test
 * posts a file to this device with send, opens MessageListActivity, finds a row by its text with
 * row, then clicks views and waits on toasts, started intents, progress bars or files. The
 * listeners added to DownloadManager are static, so each test removes what it added.
 */
package com.qihoo.express.download;

import static com.qihoo.express.TestSupport.waitFor;
import static com.qihoo.express.view.gifview.ControlsTest.event;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.*;
import android.webkit.MimeTypeMap;
import android.widget.*;

import com.qihoo.app.update.UpdateConfig;
import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.activity.BrowseImageActivity;
import com.qihoo.express.activity.MessageListActivity;
import com.qihoo.express.api.DeviceRegistrar;
import com.qihoo.express.dao.MessageDao;
import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.util.FileUtils;
import com.qihoo.express.util.Md5Utils;
import com.qihoo.express.view.ZoomImageView;
import com.qihoo.express.view.gifview.ControlsTest;
import com.qihoo.express.view.gifview.GifView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Attachments and pictures through the message list and the image viewer against the stand-in, then the cache rules. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private MyApplication app;
    /**
     * StandIn.start() runs in a field initialiser, once per test instance, and files() is the
     * directory that file urls are served from; tests write, delete or rename files there to
     * change what a download gets.
     */
    private final File files = StandIn.start().files();
    /**
     * Parts, .meta files and cached pictures are all looked for in this directory, so the expected
     * names in the tests are built against it.
     */
    private final File cache = new File(TransferInfo.STORAGE_ROOT, ".express/cache");

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Created before mounting, so the cache directory already exists when the app first writes
        // to it.
        cache.mkdirs(); // the host: storage mounted where the app's cache paths point
        ShadowEnvironment.setExternalStorageDirectory(new File(TransferInfo.STORAGE_ROOT).toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.lang.reflect.Field dao = MessageDao.class.getDeclaredField("messageDao");
        dao.setAccessible(true);
        dao.set(null, null); // each test has its own send.db
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(UUID.randomUUID().toString());
        DeviceRegistrar.getInstance().registerDevice();
        waitFor(() -> !app.hasNoPushToken(), 10000);
        new UpdateConfig(app).scheduleNextCheck();
    }

    /** A tap downloads with progress, cancel pauses, a new tap resumes with Range and a viewer app opens the file. */
    @Test
    public void attachmentPausesResumesWithRangeAndOpens() throws Exception {
        // 300000 seeded bytes, enough that the download is still running when its first progress
        // report is held.
        byte[] data = bytes(300000, 1);
        String url = send("report.pdf", data);
        // Cache name: the base name, an underscore, the MD5 hex of the url, then the extension;
        // its .meta is the same name with a leading dot.
        File part = new File(cache, "report_" + Md5Utils.md5Hex(url) + ".pdf");
        File meta = new File(cache, "." + part.getName() + ".meta");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Pdf");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        CountDownLatch release = new CountDownLatch(1);
        // Blocks the thread that reports progress, for up to 10 s, so the cancel click lands while
        // the download is running; an interrupt fails the test.
        TaskObserver holdFirstProgress = task -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        };
        DownloadManager.addTaskListener(holdFirstProgress);
        MessageListActivity list = openList("report.pdf");
        row(list, "report.pdf").findViewById(R.id.attach_layout).performClick();
        // The progress bar becomes visible only once the download has started.
        waitFor(() -> row(list, "report.pdf").findViewById(R.id.file_download_progress_bar).getVisibility() == View.VISIBLE, 10000);
        row(list, "report.pdf").findViewById(R.id.cancel_download_button).performClick();
        // Removed before the latch opens, so later progress reports are not held once that thread
        // goes on.
        DownloadManager.removeTaskListener(holdFirstProgress);
        release.countDown();
        // The .meta file shows the pause was recorded; the part kept must be larger than zero and
        // smaller than the whole file.
        waitFor(meta::exists, 10000);
        int kept = (int) part.length();
        assertTrue(kept > 0 && kept < data.length);

        byte[] changed = data.clone(); // the server's copy changes: only a ranged request keeps the first part
        for (int i = 0; i < changed.length; i++) {
            changed[i] ^= 0x5a;
        }
        // The served file sits under the last path segment of its url; every byte is now XORed
        // with 0x5a.
        Files.write(new File(files, url.substring(url.lastIndexOf('/') + 1)).toPath(), changed);
        // The second tap resumes, and once the file is complete the list starts ACTION_VIEW with
        // the file URI and the pdf type, which the viewer registered above accepts.
        row(list, "report.pdf").findViewById(R.id.attach_layout).performClick();
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(list).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals(Uri.fromFile(part), view[0].getData());
        assertEquals("application/pdf", view[0].getType());
        // The expected file is the first kept bytes of the old copy followed by the changed copy
        // from kept on, which a request that did not start at offset kept would not produce.
        System.arraycopy(data, 0, changed, 0, kept);
        assertArrayEquals(changed, Files.readAllBytes(part.toPath()));
    }

    /** An attachment's other ends: a file no app opens toasts "not supported", a failed download toasts. */
    @Test
    public void attachmentWithoutViewerOrServerFileToasts() throws Exception {
        // No MIME mapping or viewer is registered for zzz, so this file ends in the "not
        // supported" toast.
        send("notes.zzz", bytes(5000, 2));
        String url = send("lost.doc", bytes(5000, 3));
        // With its served file deleted, lost.doc's download fails.
        new File(files, url.substring(url.lastIndexOf('/') + 1)).delete();
        MessageListActivity list = openList("lost.doc");
        row(list, "notes.zzz").findViewById(R.id.attach_layout).performClick();
        waitFor(() -> app.getString(R.string.file_not_support).equals(ShadowToast.getTextOfLatestToast()), 10000);
        row(list, "lost.doc").findViewById(R.id.attach_layout).performClick();
        // The failure toast names the cache file, built the same way as the part names above.
        String failed = app.getString(R.string.file_download_fail, "lost_" + Md5Utils.md5Hex(url) + ".doc");
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Neither file led to a started activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** The row's thumbnail loads; the viewer fails, retries with progress, zooms, pans, saves and sends. */
    @Test
    public void pictureOpensInViewerThatRetriesZoomsSavesAndSends() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 200x100 PNG with no pixels set.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = send("photo.png", png.toByteArray());
        File picture = new File(files, url.substring(url.lastIndexOf('/') + 1));
        MessageListActivity list = openList("PC");
        // The thumbnail ImageView is tagged with the url of thumb_<stored name>.jpg on the server.
        ImageView thumb = (ImageView) list.getWindow().getDecorView().findViewWithTag(
                StandIn.fileUrl("thumb_" + picture.getName() + ".jpg"));
        // The loaded thumbnail must be scaled to a third of the screen width.
        int thumbWidth = app.getResources().getDisplayMetrics().widthPixels / 3;
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == thumbWidth, 10000);

        // Moving the served file away makes the viewer's first download fail, and save stays
        // disabled until a picture is loaded.
        picture.renameTo(new File(files, "away"));
        thumb.performClick();
        Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = shadowOf(list).getNextStartedActivity()) != null, 10000);
        BrowseImageActivity viewer = Robolectric.buildActivity(BrowseImageActivity.class, open[0]).setup().get();
        View retry = viewer.findViewById(R.id.retry_btn);
        View save = viewer.findViewById(R.id.right_btn);
        waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000);
        assertFalse(save.isEnabled());
        // Putting the file back and tapping retry downloads it, after which save is enabled and
        // progress reads 100.
        new File(files, "away").renameTo(picture);
        retry.performClick();
        waitFor(save::isEnabled, 10000);
        assertEquals(100, ((ProgressBar) viewer.findViewById(R.id.download_progress_bar)).getProgress());

        Thread.sleep(300); // the last status note may still be on its way: notifyStatus waits 100 ms before it
        ViewGroup gallery = viewer.findViewById(R.id.gallery_browse_image);
        waitFor(() -> gallery.getChildAt(0) instanceof ZoomImageView && ((ZoomImageView) gallery.getChildAt(0)).getBitmapWidth() == 200, 10000);
        ZoomImageView image = (ZoomImageView) gallery.getChildAt(0);
        // The first scale is the screen width over the 200 px picture width; a 320 px wide screen,
        // for example, gives 1.6.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 200f, scale(image), 0.01f); // fits the width
        assertWholeAndCentred(gallery);
        // A double tap at (160, 200) brings the scale back to 1 within 3 s.
        ControlsTest.doubleTap(gallery, 160, 200);
        waitFor(() -> Math.abs(scale(image) - 1f) < 0.01f, 3000);
        // Two fingers start 100 px apart (110 and 210) and move to 60 and 260, 200 px apart, so
        // the scale goes from 1 to 2.
        gallery.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 110, 200));
        gallery.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 200, 210, 200));
        gallery.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 200, 260, 200));
        assertEquals(2f, scale(image), 0.01f); // pinched apart twice as far
        float left = com.qihoo.express.view.gifview.ControlsTest.value(image.getImageMatrix(), Matrix.MTRANS_X);
        // With one finger left, moving it from 60 to 20 pans the picture left, so its x
        // translation must drop.
        gallery.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 200));
        gallery.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 200));
        assertTrue(com.qihoo.express.view.gifview.ControlsTest.value(image.getImageMatrix(), Matrix.MTRANS_X) < left);

        save.performClick();
        // Saved under ExampleEMS in external storage with the same MD5-based name as the cache
        // file.
        File saved = new File(Environment.getExternalStorageDirectory(), "ExampleEMS/photo_" + Md5Utils.md5Hex(url) + ".png");
        assertEquals(String.format(app.getString(R.string.image_save_path), saved.getPath()), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved.toPath()));
        viewer.findViewById(R.id.send_btn).performClick();
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, and its stream is the
        // copy in the cache directory, not the saved file.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(cache, saved.getName())), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A finished file comes from the cache by its .meta; a part without its .meta is dropped, not resumed. */
    @Test
    public void cacheMetaServesFinishedFilesAndPartsWithoutMetaRestart() throws Exception {
        byte[] data = bytes(20000, 4);
        Files.write(new File(files, "engine.bin").toPath(), data);
        String url = StandIn.fileUrl("engine.bin");
        File cached = new File(cache, "engine.bin");
        // A stray part with no .meta sits at the target path, and the download must start from
        // zero instead of appending to it.
        Files.write(cached.toPath(), "a stray part".getBytes());
        List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        StatusListener listener = info -> statuses.add(info.status);
        DownloadManager.addStatusListener(listener);
        try {
            DownloadManager.startTask(new TransferInfo(null, url, "engine.bin"));
            waitFor(() -> statuses.contains(3), 10000);
            // The whole server copy, with none of the stray text, shows the stray part was not
            // resumed.
            assertArrayEquals(data, Files.readAllBytes(cached.toPath()));
            String meta = new String(Files.readAllBytes(new File(cache, ".engine.bin.meta").toPath()));
            // The .meta records the length, the url and a completed flag.
            assertTrue(meta, meta.contains("len:20000") && meta.contains("url:" + url) && meta.contains("completed:true"));
            // With the served file deleted, the second start can succeed only from the cache; its
            // single status is already in the list when startTask returns, since the assert below
            // does not wait.
            new File(files, "engine.bin").delete();
            statuses.clear();
            DownloadManager.startTask(new TransferInfo(null, url, "engine.bin"));
            assertEquals(Collections.singletonList(3), statuses);
        } finally {
            DownloadManager.removeStatusListener(listener);
        }
        // cache names are whole MD5 hex; trimming keeps newer files first, however far apart
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileUtils.md5(""));
        File old = new File(cache, "old.bin");
        Files.write(old.toPath(), data);
        // old is dated 30 days before cached: 30 * 24 * 3600 * 1000 = 2592000000 ms, beyond the
        // int range, hence the long literal; the comparator puts old after cached.
        old.setLastModified(cached.lastModified() - 30L * 24 * 3600 * 1000);
        assertTrue(new FileModifiedComparator(null).compare(old, cached) > 0);
    }

    /** A wide photo shows whole and centred, a GIF animates. */
    @Test
    @Config(shadows = ControlsTest.RealSleep.class)
    public void viewerFitsWidePhotosAndAnimatesGifs() throws Exception {
        File yard = new File(cache, "yard.jpg");
        // A 2400x1600 JPEG, wider than the screen, must be scaled down so it shows whole and
        // centred.
        ImageIO.write(new BufferedImage(2400, 1600, BufferedImage.TYPE_INT_RGB), "jpg", yard);
        assertWholeAndCentred(viewerOf(yard));

        File blink = new File(cache, "blink.gif");
        // With a two-frame GIF, the gallery's first child is a GifView instead of a ZoomImageView.
        Files.write(blink.toPath(), ControlsTest.gif(ControlsTest.frame(0), ControlsTest.frame(5)));
        try {
            ControlsTest.waitForTwoFrames((GifView) viewerOf(blink).getChildAt(0));
        } finally {
            // Frame threads are stopped even if the wait fails, so none keep running after this
            // test.
            ControlsTest.stopFrameThreads();
        }
    }

    /** The viewer as the list opens it for a picture already downloaded to file. */
    private static ViewGroup viewerOf(File file) {
        // msgType 1 and a local path mark the picture as already on disk, the way the list passes
        // it.
        ExpressInfo message = new ExpressInfo("1", "", "PC", "", 0, "", "", file.getName(), "", "", "", "", file.length(), 0, "1", "1");
        message.setMsgType(1);
        message.setLocalPath(file.getPath());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrowseImageActivity.class).putExtra("message", message);
        return Robolectric.buildActivity(BrowseImageActivity.class, open).setup().get().findViewById(R.id.gallery_browse_image);
    }

    /** The picture is first drawn whole inside the gallery, as far from its left edge as from its right. */
    private static void assertWholeAndCentred(ViewGroup gallery) throws Exception {
        // Waits until a bitmap of non-zero width is shown.
        waitFor(() -> gallery.getChildAt(0) instanceof ZoomImageView && ((ZoomImageView) gallery.getChildAt(0)).getBitmapWidth() > 0, 5000);
        ZoomImageView image = (ZoomImageView) gallery.getChildAt(0);
        RectF drawn = new RectF(0, 0, image.getBitmapWidth(), image.getBitmapHeight());
        // Maps the bitmap's bounds through the image matrix to get the drawn rectangle in view
        // coordinates.
        image.getImageMatrix().mapRect(drawn);
        assertTrue(drawn.toString(), drawn.left >= 0 && drawn.top >= 0
                && drawn.right <= gallery.getWidth() && drawn.bottom <= gallery.getHeight());
        // Left margin and right margin agree within 1 px.
        assertEquals(drawn.left, gallery.getWidth() - drawn.right, 1f);
    }

    /**
     * The same seed gives the same bytes, so contents differ between tests yet repeat from run to
     * run.
     */
    private static byte[] bytes(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    private static float scale(ImageView v) {
        // The horizontal scale factor of the image matrix.
        return com.qihoo.express.view.gifview.ControlsTest.value(v.getImageMatrix(), Matrix.MSCALE_X);
    }

    /** Another client sends a file to this phone's box; returns its url. */
    private String send(String name, byte[] body) throws Exception {
        // The file name goes in the query, and the raw bytes go in the body, written after
        // setDoOutput(true), which makes the request a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StandIn.API_HOST + "/pc/send?tokey="
                + app.getTokey() + "&filename=" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        // The url is read from data.fileurl of the JSON answer.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getString("fileurl");
    }

    private MessageListActivity openList(String text) throws Exception {
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // Waits up to 10 s, since the list only shows rows once messages are loaded.
        waitFor(() -> row(list, text) != null, 10000);
        return list;
    }

    /** The list row holding a text that starts with prefix, or null. */
    private static View row(Activity a, String prefix) {
        // Depth-first walk over the view tree, with a stack, starting at the decor view.
        Deque<View> views = new ArrayDeque<View>(Collections.singleton(a.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.push(((ViewGroup) v).getChildAt(i));
            }
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
                // From the first matching TextView, climbs parents until reaching the direct child
                // of a ListView, which is the row.
                while (v != null && !(v.getParent() instanceof ListView)) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        return null;
    }
}

/*
 * Tests the app's custom views and its GIF decoder under Robolectric. GIFs are built in memory
 * with javax.imageio (frame makes the pictures, gif writes them), then fed to GifView and
 * GifDecoder, and the decoded pixels and frame changes are checked. Touch events made by event and
 * doubleTap drive SlipSwitchView, MyGallery, ScaleImageView_back, ZoomImageView and ScaleGallery,
 * and the results are read from the canvas or from the image matrix through value. The
 * RealSleepClock shadow makes SystemClock.sleep block for real, so frame threads pace themselves
 * in wall time while the main looper is run by hand.
 */
package com.qihoo.express.view.gifview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.qihoo.express.R;
import com.qihoo.express.TestSupport;
import com.qihoo.express.view.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.*;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * The Config below installs RealSleepClock for every test in the class, in place of the paused
 * clock's sleep.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControlsTest.RealSleepClock.class)
public class ControlsTest {
    /** The host's SystemClock.sleep only moves its clock; FrameThread needs it to wait as on a device. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                // This blocks whichever thread calls it, the main thread included, for the full
                // time in milliseconds.
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, so the caller can still see that it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** GifView animates a GIF from a stream; the switch toggles; MyGallery does not fling; ScaleImageView_back pans and pinches. */
    @Test
    public void controlsAnimateToggleAndMove() throws Exception {
        GifView gif = new GifView(activity);
        activity.setContentView(gif);
        // Two frames, with offsets 0 and 5, so their pixel (0,0) has palette index 1 in one and 6
        // in the other, which waitForTwoFrames can tell apart.
        gif.setSourceStream(new ByteArrayInputStream(gif(frame(0), frame(5))));
        waitForTwoFrames(gif);
        activity.setContentView(new View(activity)); // off the screen: its frame thread ends
        // The check passes once no FrameThread is left whose view is this GifView, and it must
        // happen within 2 s.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof FrameThread && ((FrameThread) t).view == gif), 2000);

        SlipSwitchView slip = new SlipSwitchView(activity, Robolectric.buildAttributeSet().build());
        // A spec of 0 is UNSPECIFIED with size 0, so the switch takes its own preferred size.
        slip.measure(0, 0);
        int knob = BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn_slip).getWidth();
        // A press near the left edge, then a release one pixel short of the right edge.
        slip.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        slip.dispatchTouchEvent(event(MotionEvent.ACTION_UP, slip.getMeasuredWidth() - 1, 1));
        Canvas canvas = new Canvas();
        slip.draw(canvas);
        // The knob must be drawn flush right. For example, a measured width of 100 and a knob 40
        // wide must show "btn_slip at (60,0)" in the canvas text.
        assertTrue(ShadowCanvas.visualize(canvas).contains("btn_slip at (" + (slip.getMeasuredWidth() - knob) + ",0)"));

        MyGallery gallery = new MyGallery(activity);
        gallery.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d"}));
        activity.setContentView(gallery, new ViewGroup.LayoutParams(320, 100));
        TestSupport.waitFor(() -> gallery.getChildCount() > 0, 1000);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) { // a quick swipe to the left
            // obtain(downTime, eventTime, action, x, y, meta): DOWN (0) at x 200, MOVE (2) at 180
            // and 160, then UP (1) at 140, each 10 ms apart. That is 60 px to the left in 30 ms.
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? 0 : i == 3 ? 1 : 2, 200 - 20 * i, 50, 0));
        }
        // 300 steps of 20 ms move the clock on 6 s, running at most one main-looper task per step
        // so each animation step sees the time advance.
        for (int i = 0; i < 300; i++) { // the gallery animates a step per task: the clock moves 20 ms a task
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Even after that fast swipe the selection is still the first item.
        assertEquals(0, gallery.getSelectedItemPosition());

        ScaleImageView_back image = new ScaleImageView_back(activity, Robolectric.buildAttributeSet().build());
        // A 100x100 bitmap laid out in 100x100, so that before the drag the matrix has no offset
        // to mix into the expected values.
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 100, 100);
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 40, 50));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 40, 50));
        // The drag from (10,10) to (40,50) moves the image by 40 - 10 = 30 in x and 50 - 10 = 40
        // in y.
        assertEquals(30f, value(image.getImageMatrix(), Matrix.MTRANS_X), 0.01f);
        assertEquals(40f, value(image.getImageMatrix(), Matrix.MTRANS_Y), 0.01f);
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        // Pointer index 1 goes down at (100,0) while pointer 0 stays at (0,0), so the fingers are
        // 100 apart.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 200, 0));
        // The second finger moves to (200,0), doubling the spacing to 200, and the scale is
        // expected to double to 2.
        assertEquals(2f, value(image.getImageMatrix(), Matrix.MSCALE_X), 0.01f);
    }

    /** ZoomImageView fits a bitmap over 1.25 times its size and centres one set after layout; a ScaleGallery built in code zooms on a double tap. */
    @Test
    public void zoomViewFitsAndCentresAndACodeBuiltGalleryZooms() throws Exception {
        ZoomImageView large = new ZoomImageView(activity, 320, 470);
        large.layout(0, 0, 320, 470);
        large.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        // 0.4 is 320/800, the smaller of 320/800 and 470/600, so the width limits the fit.
        assertEquals(0.4f, value(large.getImageMatrix(), Matrix.MSCALE_X), 0.001f);

        ZoomImageView small = new ZoomImageView(activity, 320, 470);
        small.layout(0, 0, 320, 470);
        // Here the scale is 2, the smaller of 320/160 and 470/100, so the height becomes 200. That
        // is where the 200 in the formula below comes from.
        small.setImageBitmap(Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888));
        assertEquals(135f, value(small.getImageMatrix(), Matrix.MTRANS_Y), 0.01f); // (470 - 2 * 100) / 2

        ScaleGallery gallery = new ScaleGallery(activity);
        // Every position returns the same ZoomImageView that was already laid out, so the double
        // tap acts on small.
        gallery.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] {"a"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return small;
            }
        });
        activity.setContentView(gallery, new ViewGroup.LayoutParams(320, 470));
        TestSupport.waitFor(() -> gallery.getChildCount() > 0, 1000);
        doubleTap(gallery, 160, 200); // from the fit scale 2 to 1
        // The zoom back to 1 is waited for, up to 3 s, since it may be animated and not immediate.
        TestSupport.waitFor(() -> Math.abs(value(small.getImageMatrix(), Matrix.MSCALE_X) - 1f) < 0.01f, 3000);
    }

    /** GifDecoder rebuilds every pixel: a plain frame, an interlaced one, one with a transparent colour over the last. */
    @Test
    public void gifDecoderRebuildsInterlacedAndTransparentFrames() throws Exception {
        BufferedImage[] frames = {frame(0), frame(3), frame(7)};
        for (int x = 0; x < 37; x++) {
            // Sets palette index 0, the one made transparent in the third frame, along a diagonal
            // that wraps every 23 rows. frame never uses index 0, so these are the only
            // transparent pixels.
            frames[2].getRaster().setSample(x, x % 23, 0, 0);
        }
        int[] done = {0};
        // The test waits for a success with a count of -1. A failure stores -2, which never
        // matches, so the wait then runs out.
        GifDecoder decoder = new GifDecoder((ok, count) -> done[0] = ok ? count : -2);
        decoder.setData(gif(frames));
        decoder.start();
        TestSupport.waitFor(() -> done[0] == -1, 5000);
        assertEquals(3, decoder.getFrameCount());
        for (int f = 0; f < 3; f++) {
            Frame frame = decoder.nextFrame();
            // 50 ms comes from the delayTime of 5 that gif writes, in hundredths of a second.
            assertEquals(50, frame.delay);
            for (int p = 0; p < 37 * 23; p++) {
                int x = p % 37, y = p / 37;
                // With disposal "none", a transparent pixel of frame 2 must show frame 1's colour
                // at that spot.
                BufferedImage source = f == 2 && y == x % 23 ? frames[1] : frames[f];
                // getRGB turns the palette index into the same ARGB value the decoded bitmap must
                // hold.
                assertEquals("frame " + f + " at " + x + "," + y, source.getRGB(x, y), frame.bitmap.getPixel(x, y));
            }
        }
    }

    public static float value(Matrix m, int index) {
        float[] values = new float[9];
        // getValues fills the 3x3 matrix in row-major order, which is the order the Matrix.M*
        // index constants use.
        m.getValues(values);
        return values[index];
    }

    /** Two taps 120 ms apart at x, y. */
    public static void doubleTap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // Actions follow i % 2: DOWN, UP, DOWN, UP, at t, t+60, t+120 and t+180, with each
            // event's down time equal to its event time.
            v.dispatchTouchEvent(MotionEvent.obtain(t + i * 60, t + i * 60, i % 2, x, y, 0));
        }
    }

    /** A touch event with a pointer at each x, y pair. */
    public static MotionEvent event(int action, float... xy) {
        // One pointer per x,y pair; with an odd count, the last value is ignored.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, … in the order of the pairs, matching the pointer indexes used
            // in actions such as the POINTER_DOWN above.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The arguments after the coords are meta state 0, button state 0, x and y precision 1,
        // then device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Other threads sleep for real, as on a phone: GifView's frame threads would flood the main looper. */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // On the main looper this uses the paused clock's sleep, so the main thread does
                // not block. Only other threads wait in wall time.
                ShadowPausedSystemClock.sleep(ms);
            } else {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Waits until the view has shown two different frames. */
    public static void waitForTwoFrames(GifView gif) throws Exception {
        Set<Integer> shown = new HashSet<Integer>();
        // shown keeps its contents between calls, and add is false for a colour already seen. So
        // the condition turns true only when a second, new colour at (0,0) is added.
        TestSupport.waitFor(() -> gif.getDrawable() instanceof BitmapDrawable
                && shown.add(((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(0, 0)) && shown.size() == 2, 5000);
    }

    /** Ends every frame thread once no decoder runs: the screens of the tests stay open, so their GIFs stay on it. */
    public static void stopFrameThreads() throws InterruptedException {
        // Polls every 5 ms with no time limit until no thread named "GifDecoder" is left.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "GifDecoder".equals(t.getName()))) {
            Thread.sleep(5);
        }
        // Each FrameThread's view gets running set to false.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof FrameThread) {
                ((FrameThread) t).view.running = false;
            }
        }
    }

    /** A 37x23 picture in colours 1 to 15 of the default palette, shifted by offset. */
    public static BufferedImage frame(int offset) {
        BufferedImage image = new BufferedImage(37, 23, BufferedImage.TYPE_BYTE_INDEXED);
        for (int p = 0; p < 37 * 23; p++) {
            // Indexes always fall between 1 and 15, leaving index 0 free for transparency. At
            // (0,0) the index is 1 + offset % 15, so offset 5 gives 6.
            image.getRaster().setSample(p % 37, p / 37, 0, 1 + (p % 37 / 3 + p / 37 * p / 37 + offset) % 15);
        }
        return image;
    }

    /** A GIF89a of the frames by javax.imageio, 50 ms each; the second interlaced, the third with index 0 transparent. */
    public static byte[] gif(BufferedImage... frames) throws Exception {
        // The first GIF writer ImageIO finds is used.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        // No stream metadata is given, so the writer uses its own defaults.
        writer.prepareWriteSequence(null);
        for (int i = 0; i < frames.length; i++) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            // In this writer, MODE_DEFAULT writes the image interlaced and MODE_DISABLED does not,
            // so only the second frame is interlaced.
            param.setProgressiveMode(i == 1 ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
            IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frames[i]), param);
            IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
            // Name/value pairs. delayTime is in hundredths of a second (5 gives 50 ms), and
            // disposal "none" leaves the last frame in place under transparent pixels.
            String[] attributes = {"disposalMethod", "none", "userInputFlag", "FALSE", "transparentColorFlag",
                    i == 2 ? "TRUE" : "FALSE", "transparentColorIndex", "0", "delayTime", "5"};
            for (int a = 0; a < attributes.length; a += 2) {
                control.setAttribute(attributes[a], attributes[a + 1]);
            }
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_gif_image_1.0");
            root.appendChild(control);
            // Merging onto the default metadata keeps the attributes not set here at their
            // defaults.
            meta.mergeTree("javax_imageio_gif_image_1.0", root);
            writer.writeToSequence(new IIOImage(frames[i], null, meta), param);
        }
        writer.endWriteSequence();
        // Closing flushes the image stream into out before its bytes are taken.
        ios.close();
        return out.toByteArray();
    }
}

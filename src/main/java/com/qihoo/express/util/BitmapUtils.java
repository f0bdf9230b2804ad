/*
 * Decodes image files into bitmaps no larger than a bound taken from the current screen, and
 * writes bitmaps out as JPEG. Both loaders read the screen metrics first. decodeScaled then reads
 * only the image's size and picks a power-of-two sample size so the full decode stays small.
 * Finally it scales the result down to fit the bound exactly.
 */
package com.qihoo.express.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.qihoo.express.MyApplication;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes image files scaled to the screen or to a thumbnail, and saves bitmaps as JPEG.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The image at path, within the screen's width and height; null when the path is no readable
     * image.
     */
    public static Bitmap loadScreenSizedBitmap(String path) {
        DisplayMetrics dm = screenMetrics();
        return decodeScaled(path, dm.widthPixels, dm.heightPixels);
    }

    /**
     * The image at path as a thumbnail whose longer side is at most 1/type of the screen's width
     * (3 for the list rows); null when the path is no readable image.
     */
    public static Bitmap loadBitmapByType(String path, int type) {
        // Integer division, so a width of 1080 and type 3 give 360-pixel bounds; a type of 0
        // throws ArithmeticException.
        int side = screenMetrics().widthPixels / type;
        return decodeScaled(path, side, side);
    }

    public static void saveBitmapAsJpeg(String path, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            // Quality 85 of 100; the finally block closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
    }

    private static DisplayMetrics screenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        MyApplication.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    private static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; an unreadable file leaves them non-positive.
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // fit is the scale that makes the whole image fit both bounds; a value above 1 means the
        // image already fits, and it is never enlarged.
        float fit = Math.min((float) maxWidth / opts.outWidth, (float) maxHeight / opts.outHeight);
        // decode at the largest power-of-two reduction that stays above the fitted size, then scale down
        opts.inSampleSize = 1;
        // Example: 4000x3000 into 1080x1920 gives fit 0.27. Doubling to 0.54 still fits, so the
        // sample becomes 2; 1.08 does not, so the decode comes out at 2000x1500.
        while (fit * opts.inSampleSize * 2 <= 1) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            // Continuing the example, min(0.54, 1.28) scales 2000x1500 to 1080x810; Math.max keeps
            // each side at least one pixel.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}

/*
 * Loads a bitmap for a URL or local path. It checks a soft-reference memory cache keyed by the MD5
 * of the URL, then reads non-HTTP paths from disk, and otherwise submits a download to the
 * dispatcher's high-priority pool. If the pool reports the file as already complete, the file is
 * decoded and returned at once. Otherwise null is returned, and BitmapDecodeListener later decodes
 * the file, caches it and calls the callback.
 */
package com.qihoo.express.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.express.util.BitmapUtils;
import com.qihoo.express.util.FileUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public final class BitmapLoader {
	/**
	 * Soft references let the VM reclaim bitmaps when memory runs low; a cleared entry counts as a
	 * miss.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	private static ResultListener decodeListener = new BitmapDecodeListener();

	public static Bitmap loadBitmapWithZoom(String strURL, int zoom,
			BitmapCallback callback) {
		Bitmap bmp = null;
		if (TextUtils.isEmpty(strURL)) {
			return bmp;
		}
		String md5 = FileUtils.md5(strURL);
		// A key whose bitmap has been reclaimed falls through and is loaded again.
		if (bitmapCache.containsKey(md5)) {
			bmp = bitmapCache.get(md5).get();
			if (bmp != null) {
				return bmp;
			}
		}
		// A path that is not http or https is tried as a local file first; if that yields null, it
		// is still handed to the dispatcher.
		if (!strURL.startsWith("http://") && !strURL.startsWith("https://")) {
			bmp = BitmapUtils.loadScreenSizedBitmap(strURL);
			if (bmp != null) {
				cacheBitmap(strURL, bmp);
				return bmp;
			}
		}
		try {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("callback", callback);
			dataMap.put("zoom", Integer.valueOf(zoom));
			// The name starts one character before the last dot. For example, ".../pic.png" gives
			// md5 + "c.png". A URL without a dot gives md5 alone.
			int dot = strURL.lastIndexOf(".");
			String suffix = dot > 0 ? strURL.substring(dot - 1, strURL.length()) : "";
			TransferInfo transfer = new TransferInfo(null, strURL, md5 + suffix);
			// The map travels as the tag so the decode listener can find the callback and zoom
			// when the download finishes.
			QueryDescription description = TaskDispatcher.execute(transfer, decodeListener, dataMap);
			// A completed description means the file already exists, so the result is synchronous;
			// otherwise the bitmap arrives only through the callback.
			if (description.completed) {
				if (zoom > 0) {
					bmp = BitmapUtils.loadBitmapByType(description.file.getAbsolutePath(), zoom);
				} else {
					bmp = BitmapFactory.decodeFile(description.file.getAbsolutePath());
				}
				cacheBitmap(transfer.url, bmp);
				return bmp;
			}
		} catch (TaskException e) {
			e.printStackTrace();
		}
		// A TaskException and a download that is still pending both end here with null.
		bmp = null;
		return bmp;
	}

	private static Bitmap loadBitmap(String strURL, BitmapCallback callback) {
		// Passing -1 makes zoom non-positive, so the file is decoded without scaling.
		return loadBitmapWithZoom(strURL, -1, callback);
	}

	static synchronized void cacheBitmap(String url, Bitmap bmp) {
		// The key is the MD5 of the URL, matching the lookup in loadBitmapWithZoom.
		bitmapCache.put(FileUtils.md5(url), new SoftReference<Bitmap>(bmp));
	}
}

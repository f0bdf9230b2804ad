/*
 * Decodes a downloaded image file when a transfer reports its result, stores it in the shared
 * bitmap cache and passes it to the caller's callback. The tag is the map that BitmapLoader
 * builds, which carries the callback and the zoom factor.
 */
package com.qihoo.express.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.express.util.BitmapUtils;

import java.util.Map;

final class BitmapDecodeListener implements ResultListener {
	@Override
	public final void onResult(String url, QueryDescription query, Object tag) {
		Bitmap bitmap = null;
		Map<String, Object> dataMap = (Map<String, Object>) tag;
		if (dataMap == null) {
			return;
		}
		BitmapCallback callback = (BitmapCallback) dataMap.get("callback");
		// Unboxing needs a zoom entry; the map that BitmapLoader builds puts one in.
		int zoom = (Integer) dataMap.get("zoom");
		if (query != null) {
			// A positive zoom scales the image through BitmapUtils; zero or a negative value
			// decodes the file at full size.
			if (zoom > 0) {
				bitmap = BitmapUtils.loadBitmapByType(query.file.getAbsolutePath(), zoom);
			} else {
				bitmap = BitmapFactory.decodeFile(query.file.getAbsolutePath());
			}
			BitmapLoader.cacheBitmap(url, bitmap);
		}
		// With a null query nothing is decoded or cached, but the callback still fires with a null
		// bitmap.
		if (callback != null) {
			callback.onBitmapLoaded(url, bitmap);
		}
	}
}

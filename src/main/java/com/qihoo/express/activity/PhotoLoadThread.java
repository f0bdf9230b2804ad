/*
 * Background thread that decodes the chosen image at screen size and posts it to the chooser's
 * handler as message 2.
 */
package com.qihoo.express.activity;

import android.graphics.Bitmap;

import com.qihoo.express.util.BitmapUtils;
import com.qihoo.express.util.LogUtil;

import java.io.File;

final class PhotoLoadThread extends Thread {
	private final String imagePath;
	final ChoosePhotoActivity activity;
	
	PhotoLoadThread(final ChoosePhotoActivity activity, final String imagePath) {
		this.activity = activity;
		this.imagePath = imagePath;
	}
	
	@Override
	public final void run() {
		Bitmap bm = null;
		if (new File(this.imagePath).exists()) {
			try {
				bm = BitmapUtils.loadScreenSizedBitmap(this.imagePath);
			}
			catch (Exception e) {
				LogUtil.error("ChoosePhotoActivity", "Exception:", e);
			}
		}
		// A message is always sent, with a null bitmap when the file is missing or decoding
		// throws, so the handler can close the screen.
		this.activity.handler.obtainMessage(2, bm).sendToTarget();
	}
}

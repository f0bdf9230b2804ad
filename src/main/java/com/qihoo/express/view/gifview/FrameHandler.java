/*
 * Handler that puts a GifView's currentFrame on screen each time a message arrives. It shows the
 * frame as the background of backgroundView when that view is set, and otherwise as the view's own
 * bitmap. It runs on the looper of the thread that created the GifView.
 */
package com.qihoo.express.view.gifview;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class FrameHandler extends Handler {
	final GifView view;

	FrameHandler(GifView view) {
		super();
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			if (view.backgroundView != null) {
				view.backgroundView.setBackgroundDrawable(new BitmapDrawable(
						view.currentFrame));
			} else {
				view.setImageBitmap(view.currentFrame);
				view.invalidate();
			}
		} catch (Exception e) {
			Log.e("GifView", e.toString());
		}
	}
}

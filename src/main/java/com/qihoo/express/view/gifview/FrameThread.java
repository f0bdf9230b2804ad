/*
 * Background loop that pulls frames from the GifView's decoder and hands each one to the view's
 * handler, sleeping for the frame's delay in between. It keeps going while view.running is true. A
 * single-frame image is shown once and ends the thread. A paused view or a missing frame is
 * checked again every 50 ms. A frame that has only a path is decoded from its file.
 */
package com.qihoo.express.view.gifview;

import android.graphics.BitmapFactory;
import android.os.SystemClock;

final class FrameThread extends Thread {
	final GifView view;

	FrameThread(GifView view) {
		super();
		this.view = view;
	}

	@Override
	public final void run() {
		if (this.view.decoder != null) {
			while (this.view.running) {
				if (view.decoder.getFrameCount() == 1) {
					Frame frame = view.decoder.nextFrame();
					this.view.currentFrame = frame.bitmap;
					this.view.decoder.stopDecoding();
					view.notifyFrameReady();
					return;
				} else if (!this.view.paused) {
					Frame frame = view.decoder.nextFrame();
					if (frame != null) {
						if (frame.bitmap != null) {
							this.view.currentFrame = frame.bitmap;
						} else if (frame.path != null) {
							this.view.currentFrame = BitmapFactory
									.decodeFile(frame.path);
						}
						long delay = frame.delay;
						if (this.view.handler != null) {
							this.view.notifyFrameReady();
							SystemClock.sleep(delay);
						} else {
							return;
						}
					} else {
						SystemClock.sleep(50L);
					}
				} else {
					SystemClock.sleep(50L);
				}
			}
		}
	}
}

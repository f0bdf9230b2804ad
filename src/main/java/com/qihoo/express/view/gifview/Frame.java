/*
 * One animation frame, holding either a decoded bitmap or a file path, plus its delay in
 * milliseconds and a link to the next frame.
 */
package com.qihoo.express.view.gifview;

import android.graphics.Bitmap;

public final class Frame {
	public String path = null;
	public Frame next = null;
	public Bitmap bitmap;
	public int delay;

	public Frame(Bitmap bitmap, int delay) {
		this.bitmap = bitmap;
		this.delay = delay;
	}

	public Frame(String path, int delay) {
		this.path = path;
		this.delay = delay;
	}
}

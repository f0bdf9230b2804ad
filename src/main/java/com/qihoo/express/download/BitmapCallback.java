/*
 * Receives the requested URL and its decoded bitmap once a load finishes; the bitmap may be null.
 */
package com.qihoo.express.download;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public void onBitmapLoaded(String url, Bitmap bitmap);
}

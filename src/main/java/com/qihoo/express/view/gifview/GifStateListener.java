/*
 * Callback reporting whether GIF decoding succeeded, together with a frame count.
 */
package com.qihoo.express.view.gifview;

public interface GifStateListener {
	public abstract void onDecodeResult(boolean decodeOk, int frameCount);
}

/*
 * ImageView that shows a GIF, driven by a GifDecoder that reports its progress through
 * onDecodeResult. Depending on decodeMode, it either waits for decoding to finish or starts a
 * FrameThread as frames arrive. That thread and FrameHandler share the currentFrame, running and
 * paused fields, and the handler draws each frame. setSourceStream starts decoding, and leaving
 * the window clears running, which ends the frame loop.
 */
package com.qihoo.express.view.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends ImageView implements GifStateListener {
	GifDecoder decoder = null;
	Bitmap currentFrame = null;
	/**
	 * Checked by FrameThread on every pass of its loop.
	 */
	boolean running = true;
	/**
	 * While true, FrameThread keeps polling but does not advance frames.
	 */
	boolean paused = false;
	private FrameThread frameThread = null;
	private Context context = null;
	private boolean decodeFailed = false;
	/**
	 * When set, frames are drawn as this view's background instead of inside this image.
	 */
	View backgroundView = null;
	private DecodeMode decodeMode = DecodeMode.SYNC_DECODER;

	Handler handler = new FrameHandler(this);

	public GifView(Context context) {
		super(context);
		this.context = context;
		  this.setScaleType(ScaleType.FIT_XY);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		  this.setScaleType(ScaleType.FIT_XY);
	}

	private void stopDecoding() {

		if (this.decoder != null) {
			this.decoder.stopDecoding();
		}
	}

	private void loadRawResource(int resourceId) {
		InputStream is = getResources().openRawResource(resourceId);
		this.startDecodingStream(is);
	}

	private void setBackgroundView(View backView) {
		this.backgroundView = backView;
	}

	/**
	 * Ignored once a decoder has been created.
	 */
	private void setDecodeMode(DecodeMode mode) {
		if (this.decoder == null) {
			this.decodeMode = mode;
		}
	}

	private void startDecoding(byte[] data) {
		// An existing decoder is reused, so a later call feeds new data to the same GifDecoder.
		if (this.decoder == null) {
			this.decoder = new GifDecoder(this);
		}
		this.decoder.setData(data);
		this.decoder.start();
	}

	private void onDecodeComplete() {
		if (this.decoder == null) {
			return;
		}
		// Pausing stops FrameThread from replacing the last bitmap set below.
		this.paused = true;

		this.currentFrame = this.decoder.getLastBitmap();
		this.invalidate();
	}

	private void startDecodingStream(InputStream is) {
		if (this.decoder == null) {
			this.decoder = new GifDecoder(this);
		}
		this.decoder.setStream(is);
		this.decoder.start();
	}

	private void startDecodingBytes(byte[] data) {
		if (this.decoder == null) {
			this.decoder = new GifDecoder(this);
		}
		this.decoder.setData(data);
		this.decoder.start();
	}

	private void resumeAnimation() {
		if (this.paused) {
			this.paused = false;
			return;
		}
	}

	/**
	 * Posts an empty message so that FrameHandler draws currentFrame on the handler's thread,
	 * which lets FrameThread request redraws.
	 */
	final void notifyFrameReady() {
		if (handler != null) {
			Message msg = this.handler.obtainMessage();
			this.handler.sendMessage(msg);
		}
	}

	private void showCurrentFrame() {

		this.setImageBitmap(currentFrame);
		this.invalidate();

	}

	private static int[] decoderStateMap = null;

	/**
	 * Builds the table lazily on first use. It maps each DecodeMode ordinal to a case in
	 * onDecodeResult: WAIT_FINISH to 1, SYNC_DECODER to 2 and COVER to 3.
	 */
	private static int[] getDecodeModeMap() {
		int[] decoderState;
		if ((decoderState = decoderStateMap) == null) {
			decoderState = new int[DecodeMode.values().length];
			try {
				decoderState[DecodeMode.COVER.ordinal()] = 3;
			} catch (NoSuchFieldError e1) {
			}
			try {
				decoderState[DecodeMode.SYNC_DECODER.ordinal()] = 2;
			} catch (NoSuchFieldError e2) {
			}
			try {
				decoderState[DecodeMode.WAIT_FINISH.ordinal()] = 1;
			} catch (NoSuchFieldError e3) {
			}
			decoderStateMap = decoderState;
		}
		return decoderState;
	}

	public final void setSourceStream(InputStream is) {

		this.startDecodingStream(is);
	}

	@Override
	public final void onDecodeResult(boolean decodeOk, int frameCount) {

		// A failed decode, with decodeOk false, is ignored.
		if (decodeOk) {

			if (this.decoder != null) {
				switch (getDecodeModeMap()[this.decodeMode.ordinal()]) {
				// Acts only when frameCount is -1: with more than one frame it starts an animation
				// thread, and otherwise it posts a single redraw.
				case 1:
					if (frameCount == -1) {
						if (this.decoder.getFrameCount() > 1) {
							new FrameThread(this).start();
							return;
						}
						this.notifyFrameReady();
					}
					break;
				// A frameCount of 1 shows the decoder's latest bitmap and -1 posts a redraw. Any
				// other count starts the frame thread, and only once, because frameThread guards
				// it.
				case 2:
					if (frameCount == 1) {
						this.currentFrame = this.decoder.getLastBitmap();
						this.notifyFrameReady();
					} else if (frameCount == -1) {
						this.notifyFrameReady();
					} else if (this.frameThread == null) {
						this.frameThread = new FrameThread(this);
						this.frameThread.start();
					}
					break;
				// Same as case 2 for a frameCount of 1. It starts the thread only at -1 and only
				// when there are several frames, and it ignores any other count.
				case 3:
					if (frameCount == 1) {
						this.currentFrame = this.decoder.getLastBitmap();
						this.notifyFrameReady();
					} else if (frameCount == -1) {
						if (this.decoder.getFrameCount() > 1) {
							if (this.frameThread == null) {
								this.frameThread = new FrameThread(this);
								this.frameThread.start();
							}
						} else {
							this.notifyFrameReady();
						}
					} else {
						return;
					}
					break;
				}
			} else {
				Log.e("gif", "parse error");
			}

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the frame thread of a view that leaves the screen.
		this.running = false;
		super.onDetachedFromWindow();
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		// Decoding stops whenever state is saved, and returning null means no view state is kept.
		super.onSaveInstanceState();
		if (this.decoder != null) {
			this.decoder.stopDecoding();
		}
		return null;

	}
}

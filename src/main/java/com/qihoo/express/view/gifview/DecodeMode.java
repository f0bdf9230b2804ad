/*
 * Decoding strategies a GifView can choose from, each tagged with an integer code.
 */
package com.qihoo.express.view.gifview;

public enum DecodeMode {
	WAIT_FINISH(0), SYNC_DECODER(1), COVER(2);
	final int code;

	private DecodeMode(int code) {
		this.code = code;
	}

}

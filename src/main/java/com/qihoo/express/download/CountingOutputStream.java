/*
 * Passes each write to the wrapped stream, then adds the bytes to a running total and reports that
 * total to the listener, which may throw to stop the transfer.
 */
package com.qihoo.express.download;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A special output stream that has progress listener
 */
public final class CountingOutputStream extends FilterOutputStream{

	private final ProgressListener listener;
	private long bytesWritten;

	public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
		super(out);
		this.listener = listener;
		this.bytesWritten = 0;
	}

	public void write(int b) throws IOException {
		out.write(b);
		this.bytesWritten=this.bytesWritten+1;
		this.listener.onProgress(bytesWritten);
	}

	/**
	 * Overriding the block write sends the block in one call and gives one report per block
	 * instead of one per byte.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		this.bytesWritten=this.bytesWritten+len;
		this.listener.onProgress(bytesWritten);
	}
	

}

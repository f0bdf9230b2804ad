package com.qihoo.express.download;

import java.io.IOException;

/**
 * A basic interface for progress listener
 *
 */
public interface ProgressListener {

	/**
	 * bytesWritten is cumulative. Throwing IOException makes the underlying write fail.
	 */
	public void onProgress(final long bytesWritten) throws IOException;
}

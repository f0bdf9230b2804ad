/*
 * Called with the URL, its description and the submission tag once a pool has a result for a
 * transfer.
 */
package com.qihoo.express.download;

public interface ResultListener {
	public abstract void onResult(String url,
			QueryDescription query, Object tag);
}

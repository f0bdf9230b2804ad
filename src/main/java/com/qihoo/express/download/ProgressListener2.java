package com.qihoo.express.download;

/**
 * Registered on the query and secondary pools; the tag identifies the transfer.
 */
public interface ProgressListener2 {
	void onProgress(QueryDescription query, Object tag);
}

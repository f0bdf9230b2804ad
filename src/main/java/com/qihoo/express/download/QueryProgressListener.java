/*
 * One callback carrying the query's state and the caller's tag.
 */
package com.qihoo.express.download;

/**
 * Registered on the query and secondary pools; the tag identifies the transfer.
 */
public interface QueryProgressListener {
	void onProgress(QueryDescription query, Object tag);
}

/*
 * Turns byte counts from the upload entity into task progress: it throws IOException when the
 * device is offline, stores the count, notifies the listener, and aborts the POST once the
 * transaction is paused or cancelled.
 */
package com.qihoo.express.download;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;

import com.qihoo.express.util.NetworkUtils;

final class UploadProgressListener implements ProgressListener {

	private final QueryTransaction transaction;
	private final ItemListener listener;
	private final HttpPost request;
	final UploadExecutor caller;

	UploadProgressListener(UploadExecutor caller, QueryTransaction transaction, ItemListener listener, HttpPost request) {
		this.caller = caller;
		this.transaction = transaction;
		this.listener = listener;
		this.request = request;
	}

	public void onProgress(long bytes) throws IOException {
		if (!NetworkUtils.isOnline()) {
			throw new IOException();
		}
		transaction.task.currentLength = bytes;
		listener.onItem(transaction);
		// Checked after notifying, so the last count before an abort is still reported.
		if (transaction.status == QueryTransaction.STATUS_PAUSED || transaction.status == QueryTransaction.STATUS_CANCELLED) {
			request.abort();
		}
	}
}

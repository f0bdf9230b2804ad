/*
 * Forwards an upload result to the activity's handler wrapped in an UploadResultRunnable, so the
 * UI update runs on the handler's thread; the upload tag is passed along for its log line.
 */
package com.qihoo.express.activity;

import com.qihoo.express.api.ResultCallbackAdapter;
import com.qihoo.express.api.ResultHolder;

final class MessageUploadCallback extends ResultCallbackAdapter {

	final MessageListActivity activity;

	private final String uploadTag;

	MessageUploadCallback(MessageListActivity activity, String uploadTag) {
		this.activity = activity;
		this.uploadTag = uploadTag;
	}

	public final void onResult(ResultHolder result) {
		activity.handler.post(new UploadResultRunnable(this, result, uploadTag));
	}

}

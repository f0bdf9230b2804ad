/*
 * Relays a message-list request to MessageListActivity's handler: an empty message 6 when the
 * request starts, and one second after the reply a message 1 carrying the ExpressListResult, or
 * null when the reply has no data.
 */
package com.qihoo.express.activity;

import android.os.Message;

import com.qihoo.express.api.ResultCallbackAdapter;
import com.qihoo.express.api.ResultHolder;
import com.qihoo.express.model.ExpressListResult;
import com.qihoo.express.util.LogUtil;

final class MessageListRequestCallback extends ResultCallbackAdapter {

	final MessageListActivity activity;

	MessageListRequestCallback(MessageListActivity activity) {
		this.activity = activity;
	}

	public final void onResult(ResultHolder result) {
		ExpressListResult msgs = null;
		if (result != null && result.getData() != null) {
			msgs = (ExpressListResult) result.getData();
		}

		activity.handler.obtainMessage(
				1, Integer.valueOf(-1));
		Message msg = new Message();
		msg.what = 1;
		msg.obj = msgs;
		activity.handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Runs when the request begins, before any result arrives.
	 */
	public final void onRequestStart(Object request) {
		activity.handler.sendEmptyMessage(6);
		LogUtil.debug("MessageListActivity", "onRequestStart");
	}
}

/*
 * Handles the server reply to a message deletion request. When the reply carries a BaseResult that
 * reports success, the messages passed at construction go to MessageDao.retainAsync, and
 * clearMessages(false) follows in every case.
 */
package com.qihoo.express.activity;

import java.util.List;

import com.qihoo.express.api.ResultCallbackAdapter;
import com.qihoo.express.api.ResultHolder;
import com.qihoo.express.dao.MessageDao;
import com.qihoo.express.model.BaseResult;

final class DeleteMessagesCallback extends ResultCallbackAdapter {

	final MessageListActivity activity;
	private final List messages;

	DeleteMessagesCallback(MessageListActivity activity, List msgs) {
		this.activity = activity;
		messages = msgs;
	}

	public final void onResult(ResultHolder result) {
		if (result != null && result.getData() != null) {
			BaseResult br = (BaseResult) result.getData();
			if (br.isSuccess()){
				MessageDao.getInstance().retainAsync(messages);
			}
		}
		// Runs after null, failed and successful replies alike, since it sits outside both checks.
		MessageDao.getInstance().clearMessages(false);
	}

}

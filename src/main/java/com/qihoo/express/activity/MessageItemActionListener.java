package com.qihoo.express.activity;

import android.widget.Toast;

import com.qihoo.quickaction.OnActionItemClickListener;
import com.qihoo.express.R;
import com.qihoo.express.model.ExpressInfo;

final class MessageItemActionListener implements OnActionItemClickListener {

	final MessageListActivity activity;

	MessageItemActionListener(MessageListActivity activity) {
		this.activity = activity;
	}

	/**
	 * ACTION_SEND offers sending by SMS or e-mail, ACTION_DELETE deletes and ACTION_COPY copies
	 * the text. Nothing happens without a selected message. Send and copy follow the context menu
	 * rule: retry count not 1, or sequence 3.
	 */
	public final void onAction(int actionId) {
		ExpressInfo cacheMsg = activity.selectedMessage;
		if (cacheMsg != null) {
			if (actionId == MessageListActivity.ACTION_SEND) {
				if (cacheMsg.getRetryCount() != 1
						|| cacheMsg.getSequence() == 3) {
					activity.showSendTypeDialog(cacheMsg);
				}
			} else if (actionId == MessageListActivity.ACTION_DELETE) {
				// The value of getDownloadedSize() is what is passed as the message id.
				long msgId = cacheMsg.getDownloadedSize();
				activity.showDeleteDialog(msgId);
			} else if (actionId == MessageListActivity.ACTION_COPY) {
				if (cacheMsg.getRetryCount() != 1
						|| cacheMsg.getSequence() == 3) {
					activity.copyMessageText(cacheMsg);
					Toast.makeText(activity, R.string.copy_tips,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}

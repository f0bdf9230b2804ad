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
	 * rule: msg type not 1, or local status 3.
	 */
	public final void onAction(int actionId) {
		ExpressInfo cacheMsg = activity.selectedMessage;
		if (cacheMsg != null) {
			if (actionId == MessageListActivity.ACTION_SEND) {
				if (cacheMsg.getMsgType() != 1
						|| cacheMsg.getLocalStatus() == 3) {
					activity.showSendTypeDialog(cacheMsg);
				}
			} else if (actionId == MessageListActivity.ACTION_DELETE) {
				activity.showDeleteDialog(cacheMsg.getRowId());
			} else if (actionId == MessageListActivity.ACTION_COPY) {
				if (cacheMsg.getMsgType() != 1
						|| cacheMsg.getLocalStatus() == 3) {
					activity.copyMessageText(cacheMsg);
					Toast.makeText(activity, R.string.copy_tips,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}

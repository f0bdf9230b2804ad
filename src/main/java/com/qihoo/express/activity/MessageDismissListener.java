/*
 * Dialog button listener for the message list that only dismisses the dialog it was clicked in,
 * whichever button it is attached to.
 */
package com.qihoo.express.activity;

import android.content.DialogInterface;

/**
 * 消息处理对话框
 */
final class MessageDismissListener implements DialogInterface.OnClickListener {

	final MessageListActivity activity;

	MessageDismissListener(MessageListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

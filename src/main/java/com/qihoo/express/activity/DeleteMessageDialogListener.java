/*
 * Dialog click listener that removes one message, by the row id captured at construction, through
 * MessageListActivity.removeMessage, whichever button it is attached to.
 */
package com.qihoo.express.activity;

import android.content.DialogInterface;

/**
 * 删除询盘消息对话框点击监听器
 */
final class DeleteMessageDialogListener implements DialogInterface.OnClickListener {

	final MessageListActivity activity;
	private final long rowId;

	DeleteMessageDialogListener(MessageListActivity activity, long rowId) {
		this.activity = activity;
		this.rowId = rowId;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.removeMessage(rowId);
	}

}

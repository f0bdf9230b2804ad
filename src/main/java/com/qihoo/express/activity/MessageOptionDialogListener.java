package com.qihoo.express.activity;

import android.content.DialogInterface;

import com.qihoo.express.model.ExpressInfo;

/**
 * 用户选择发送方式对话框点击监听器
 */
final class MessageOptionDialogListener implements DialogInterface.OnClickListener {

	final MessageListActivity activity;
	
	private final ExpressInfo message;

	MessageOptionDialogListener(MessageListActivity activity, ExpressInfo msg) {
		this.activity = activity;
		message = msg;
	}

	/**
	 * Item 0 uploads. Any other item opens the local send-type choice.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.startUpload(message); // 上传
		} else {
			activity.showSendTypeDialog(message); // 本地处理
		}
	}

}

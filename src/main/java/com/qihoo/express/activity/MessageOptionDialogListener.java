/*
 * Handles the choice in the send-type dialog for one message, passing it to MessageListActivity's
 * sendSms or sendEmail.
 */
package com.qihoo.express.activity;

import android.content.DialogInterface;

import com.qihoo.express.model.ExpressInfo;

/**
 * 用户选择发送方式对话框点击监听器
 */
final class MessageOptionDialogListener implements DialogInterface.OnClickListener {

	final MessageListActivity activity;
	
	/**
	 * The message to send, fixed when the dialog is built.
	 */
	private final ExpressInfo message;

	MessageOptionDialogListener(MessageListActivity activity, ExpressInfo msg) {
		this.activity = activity;
		message = msg;
	}

	/**
	 * Item 0 sends by SMS, any other item by e-mail.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.sendSms(message);
		} else {
			activity.sendEmail(message);
		}
	}

}

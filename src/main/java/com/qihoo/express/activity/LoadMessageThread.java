/*
 * Off the UI thread, builds an ExpressInfo from the static MessageListActivity.photoPath and sends
 * it to the activity's handler as a message with what 9.
 */
package com.qihoo.express.activity;

import com.qihoo.express.model.ExpressInfo;

/**
 * 根据拍摄的图片创建消息的线程
 */
final class LoadMessageThread extends Thread {

	final MessageListActivity activity;

	LoadMessageThread(MessageListActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		ExpressInfo msg = activity.createMessageFromFile(MessageListActivity.photoPath);
	
		activity.handler.obtainMessage(9, msg).sendToTarget();
	}

}

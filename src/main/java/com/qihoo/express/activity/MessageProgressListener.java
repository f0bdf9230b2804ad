/*
 * Transfer observer for the message list that forwards reports with status 1 to the handler as
 * message 3 and drops all other statuses.
 */
package com.qihoo.express.activity;

import com.qihoo.express.download.TaskObserver;
import com.qihoo.express.download.TransferInfo;

final class MessageProgressListener implements TaskObserver {

	final MessageListActivity activity;

	MessageProgressListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTaskChanged(TransferInfo transferInfo) {
		if(transferInfo.status == 1) {
            activity.handler.obtainMessage(3, transferInfo).sendToTarget();
		}
	}

}

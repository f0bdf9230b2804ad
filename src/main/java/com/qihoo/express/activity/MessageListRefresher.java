/*
 * Startup work for the message list, run as a Runnable: reload the local messages, sync from the
 * network, upload the retained messages again, and start the MQTT push service when a push token
 * is present.
 */
package com.qihoo.express.activity;

import com.qihoo.express.MyApplication;
import com.qihoo.express.dao.MessageDao;
import com.qihoo.express.service.MQTTPushService;

final class MessageListRefresher implements Runnable {

	final MessageListActivity activity;

	MessageListRefresher(MessageListActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.refreshMessages(true);
		activity.syncMessages();
		activity.batchUpload(MessageDao.getInstance().queryRetained());
		if(!MyApplication.getInstance().hasNoPushToken())
		    MQTTPushService.start(MyApplication.getInstance().getBaseContext());
	}
}

package com.qihoo.app.update;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler {
	
	final DownloadActivity activity;

	DownloadHandler(final DownloadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// arg1 carries the percent. The handler runs on the looper of the thread that created it.
		switch (msg.what) {
		case DownloadActivity.MSG_FINISH:
			activity.finish();
			break;
		case DownloadActivity.MSG_PROGRESS:
			activity.progressBar.setProgress(msg.arg1);
			break;
		default:
			break;
		}
	}
}

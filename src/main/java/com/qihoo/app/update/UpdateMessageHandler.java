package com.qihoo.app.update;

import android.os.Handler;
import android.os.Message;

final class UpdateMessageHandler extends Handler {

	final UpdateHelper helper;

	UpdateMessageHandler(final UpdateHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// The codes match UpdateHelper's MSG_ constants. MSG_NO_UPDATE is what onUpdateAvailable
		// sends when the installed version is below minVersion or force is stored: the update must
		// be taken, so it opens the force dialog.
		switch (msg.what) {
		case 1:
			helper.showCheckFailedDialog();
			break;
		case 2:
			helper.showNoUpdateDialog();
			break;
		case 3:
			UpdateInfo info = (UpdateInfo) msg.obj;
			helper.showNormalUpdateDialog(info.versionName, info.changeLog);
			break;
		case 4:
			helper.showForceUpdateDialog(((UpdateInfo) msg.obj).versionName);
			break;
		default:
			break;
		}
	}
}

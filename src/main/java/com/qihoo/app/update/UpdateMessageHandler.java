/*
 * Turns update-check outcomes, posted as Message codes, into UpdateHelper's dialogs. The
 * no-argument Handler constructor binds the handler to the Looper of the thread that creates it,
 * so the dialogs are shown on that thread.
 */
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
		// MSG_NO_UPDATE is what onUpdateAvailable
		// sends when the installed version is below minVersion or force is stored: the update must
		// be taken, so it opens the force dialog.
		switch (msg.what) {
		case UpdateHelper.MSG_CHECK_FAILED:
			helper.showCheckFailedDialog();
			break;
		case UpdateHelper.MSG_CHECK_COMPLETE:
			helper.showNoUpdateDialog();
			break;
		case UpdateHelper.MSG_UPDATE_AVAILABLE:
			// For this code, obj must be an UpdateInfo; any other type throws ClassCastException.
			UpdateInfo info = (UpdateInfo) msg.obj;
			helper.showNormalUpdateDialog(info.versionName, info.changeLog);
			break;
		case UpdateHelper.MSG_NO_UPDATE:
			helper.showForceUpdateDialog(((UpdateInfo) msg.obj).versionName);
			break;
		default:
			break;
		}
	}
}

package com.qihoo.express.activity;

import android.content.DialogInterface;

final class ConfirmClearListener implements android.content.DialogInterface.OnClickListener {

	final SettingActivity activity;

	ConfirmClearListener(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any button this is attached to triggers deleteAllMessages; the button index is not checked.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.deleteAllMessages();
	}

}

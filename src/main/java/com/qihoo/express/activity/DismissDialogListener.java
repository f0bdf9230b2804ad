/*
 * Dialog button handler on the settings screen that only dismisses the dialog it belongs to,
 * whatever button was pressed.
 */
package com.qihoo.express.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

	final SettingActivity activity;

	DismissDialogListener(SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

/*
 * Dialog button listener used by EditTokeyActivity that only dismisses the dialog it was clicked
 * in, whichever button was pressed.
 */
package com.qihoo.express.activity;

import android.content.DialogInterface;

/**
 * 修改toid对话框
 */
final class EditTokeyDismissListener implements DialogInterface.OnClickListener {

	final EditTokeyActivity activity;

	EditTokeyDismissListener(EditTokeyActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

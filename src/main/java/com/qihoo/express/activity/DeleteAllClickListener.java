/*
 * Click handler that forwards every click straight to SettingActivity.showDeleteAllDialog. It
 * keeps no state besides the activity it was built with.
 */
package com.qihoo.express.activity;

import android.view.View;

final class DeleteAllClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	DeleteAllClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Delegates to the activity's delete-all dialog.
	 */
	public final void onClick(View view) {
		activity.showDeleteAllDialog();
	}

}

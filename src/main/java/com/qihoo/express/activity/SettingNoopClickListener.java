/*
 * Click handler for the settings screen that keeps its activity and does nothing when clicked.
 */
package com.qihoo.express.activity;

import android.view.View;

final class SettingNoopClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	SettingNoopClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {}

}

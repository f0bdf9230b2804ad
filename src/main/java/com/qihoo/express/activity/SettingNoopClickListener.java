package com.qihoo.express.activity;

import android.view.View;

final class SettingNoopClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	SettingNoopClickListener(SettingActivity settingactivity) {
		activity = settingactivity;
	}

	/**
	 * Click is consumed with no action.
	 */
	public final void onClick(View view) {}

}

/*
 * Click handler on the settings screen that opens the about screen by starting an explicit intent
 * built from the held settings activity.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.view.View;

final class AboutOpenClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	AboutOpenClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
        Intent about = new Intent(activity, AboutActivity.class);
        activity.startActivity(about);
	}

}

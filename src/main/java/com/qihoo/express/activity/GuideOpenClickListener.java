/*
 * Click handler on the settings screen that opens the guide screen by starting an explicit intent
 * from the held settings activity.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.view.View;

final class GuideOpenClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	GuideOpenClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
        Intent guideintent = new Intent(activity, GuideActivity.class);
        activity.startActivity(guideintent);
	}

}

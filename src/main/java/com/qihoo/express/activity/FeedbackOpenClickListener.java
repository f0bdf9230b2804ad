/*
 * Click handler on the settings screen that opens the feedback screen by starting an explicit
 * intent from the held settings activity.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.view.View;

final class FeedbackOpenClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	FeedbackOpenClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
        Intent feedback = new Intent(activity, FeedBackActivity.class);
        activity.startActivity(feedback);
	}

}

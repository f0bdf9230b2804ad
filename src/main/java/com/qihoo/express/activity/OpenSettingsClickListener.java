/*
 * Click handler on the message list that opens the settings screen by starting an explicit intent
 * from the held activity.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.view.View;

final class OpenSettingsClickListener implements android.view.View.OnClickListener {

	final MessageListActivity activity;

	OpenSettingsClickListener(MessageListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);
	}

}

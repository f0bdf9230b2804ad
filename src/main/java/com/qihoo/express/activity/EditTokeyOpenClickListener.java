/*
 * Click handler on the settings screen that opens the tokey editor by starting an explicit intent
 * from the held settings activity.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.view.View;

final class EditTokeyOpenClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	EditTokeyOpenClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
        Intent i = new Intent(activity, EditTokeyActivity.class);
        activity.startActivity(i);
	}

}

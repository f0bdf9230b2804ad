/*
 * Click handler on the settings screen that opens the permit code editor by starting an explicit
 * intent from the held settings activity.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.view.View;

final class EditPermitCodeOpenClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	EditPermitCodeOpenClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
        Intent i = new Intent(activity, EditPermitCodeActivity.class);
        activity.startActivity(i);
	}

}

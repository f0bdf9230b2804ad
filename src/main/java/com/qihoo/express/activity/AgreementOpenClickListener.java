/*
 * Click handler on the settings screen that opens the agreement screen by starting an explicit
 * intent built from the held settings activity.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.view.View;

final class AgreementOpenClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	AgreementOpenClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
        Intent agreement = new Intent(activity, AgreementActivity.class);
        activity.startActivity(agreement);
	}

}

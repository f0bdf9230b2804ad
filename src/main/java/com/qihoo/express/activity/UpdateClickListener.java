/*
 * Click handler on the about screen that passes the held activity to UpdateHelper.launchUpdate.
 */
package com.qihoo.express.activity;

import android.view.View;

import com.qihoo.app.update.UpdateHelper;

final class UpdateClickListener implements android.view.View.OnClickListener {

	final AboutActivity activity;

	UpdateClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
    	UpdateHelper.launchUpdate(activity);
	}

}

/*
 * Closes the about screen: any click on the attached view finishes the AboutActivity given at
 * construction.
 */
package com.qihoo.express.activity;

import android.view.View;

/**
 * 关于
 */
final class AboutCloseListener implements View.OnClickListener {

	final AboutActivity activity;

	AboutCloseListener(AboutActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}

}

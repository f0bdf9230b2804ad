/*
 * Click handler for the about screen that keeps a reference to its activity and does nothing when
 * clicked.
 */
package com.qihoo.express.activity;

import android.view.View;

final class AboutNoopClickListener implements android.view.View.OnClickListener {

	final AboutActivity activity;

	AboutNoopClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {}

}

/*
 * Continue button of the download screen: closes the screen without touching the download, which
 * keeps running.
 */
package com.qihoo.app.update;

import android.view.View;

final class FinishActivityListener implements View.OnClickListener {
	
	final DownloadActivity activity;

	FinishActivityListener(final DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}

/*
 * Skip button of the optional-update prompt. It only clears the static UpdateHelper.checking flag,
 * so nothing is downloaded or installed.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;

final class SkipUpdateListener implements DialogInterface.OnClickListener {

	final UpdateHelper helper;

	SkipUpdateListener(final UpdateHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Leaves the update for now and ends the check.
		UpdateHelper.checking = false;
	}
}

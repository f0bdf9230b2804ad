/*
 * Button handler for a check that found nothing newer. It clears the static UpdateHelper.checking
 * flag so the check is marked finished.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;

final class NoUpdateOkListener implements DialogInterface.OnClickListener {

	final UpdateHelper helper;

	NoUpdateOkListener(final UpdateHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Closes the notice and ends the check.
		UpdateHelper.checking = false;
	}
}

/*
 * A dialog button handler that clears the static UpdateHelper.checking flag, the state that every
 * handler of the update flow shares, so the check counts as over.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;

final class CancelCheckListener implements DialogInterface.OnClickListener {

	final UpdateHelper helper;

	CancelCheckListener(final UpdateHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Gives up after the failure and ends the check.
		UpdateHelper.checking = false;
	}
}

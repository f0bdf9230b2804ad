/*
 * Dismiss handler of the optional-update dialog. It is where that dialog's path clears the static
 * UpdateHelper.checking flag, because its update button leaves the flag set.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;

final class NormalUpdateDismissListener implements DialogInterface.OnDismissListener {

	final UpdateHelper helper;

	NormalUpdateDismissListener(final UpdateHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Ends the check however the update dialog closes, so a later check can start.
		UpdateHelper.checking = false;
	}
}

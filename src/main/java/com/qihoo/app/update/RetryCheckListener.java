/*
 * Retry button after a failed check. It leaves UpdateHelper.checking as it is and calls
 * UpdateHelper.startChecking to run the whole check again.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;

final class RetryCheckListener implements DialogInterface.OnClickListener {

	final UpdateHelper helper;

	RetryCheckListener(final UpdateHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Checks again, with the checking dialog as before.
		helper.startChecking();
	}
}

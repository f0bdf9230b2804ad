/*
 * When the force-update dialog closes, clears the shared checking flag so later checks can start
 * again.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;

final class ForceUpdateDismissListener implements DialogInterface.OnDismissListener {
	final UpdateHelper helper;

	ForceUpdateDismissListener(final UpdateHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		UpdateHelper.checking = false;
	}
}

/*
 * Button of the forced-update prompt that hands the work to UpdateHelper.downloadOrInstall. Unlike
 * the skip and cancel handlers, it leaves UpdateHelper.checking set.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;

final class ForceUpdateNowListener implements DialogInterface.OnClickListener {

	final UpdateHelper helper;

	ForceUpdateNowListener(final UpdateHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Downloads the update, or installs it once downloaded. The force dialog's dismiss ends the check.
		helper.downloadOrInstall();
	}
}

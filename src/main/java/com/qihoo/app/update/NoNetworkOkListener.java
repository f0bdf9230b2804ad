/*
 * An acknowledgement button that dismisses its own dialog. Unlike every other handler here, it
 * never touches UpdateHelper.checking.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;

final class NoNetworkOkListener implements DialogInterface.OnClickListener {

	final UpdateHelper helper;

	NoNetworkOkListener(final UpdateHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only closes the notice; no check was started.
		dialog.dismiss();
	}
}

/*
 * Click listener that only dismisses its dialog; used for buttons given no listener of their own.
 */
package com.qihoo.app.update;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	
	final UpdateDialog dialog;

	DismissDialogListener(final UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}

}

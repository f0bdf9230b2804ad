/*
 * Click listener that closes the dialog first and then passes the same click to the wrapped
 * listener, which must not be null.
 */
package com.qihoo.app.update;

import android.view.View;

final class DismissAndDelegateListener implements View.OnClickListener {
	
	final UpdateDialog dialog;
	private View.OnClickListener listener;

	public DismissAndDelegateListener(UpdateDialog dialog, View.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		listener.onClick(v);
	}

}

/*
 * Confirm button of the tokey warning dialog. It shows progress, then sends the new tokey to the
 * server with a RequestSaveCallback built from this listener and the tokey.
 */
package com.qihoo.express.activity;

import android.content.DialogInterface;

import com.qihoo.express.api.ApiClient;

final class TokeyDialogClickListener implements DialogInterface.OnClickListener {
	private final String tokey;
	final EditTokeyActivity activity;
	
	TokeyDialogClickListener(final EditTokeyActivity activity, final String newTokey) {
		this.activity = activity;
		this.tokey = newTokey;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.showProgress();
		ApiClient.updateTokey(this.tokey, new RequestSaveCallback(this, this.tokey));
	}
}

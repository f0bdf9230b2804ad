/*
 * Cancel button on the tokey screen: it closes the activity without sending any change.
 */
package com.qihoo.express.activity;

import android.view.View;

final class EditTokeyCancelListener implements View.OnClickListener {
	final EditTokeyActivity activity;

	EditTokeyCancelListener(final EditTokeyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		this.activity.finish();
	}
}

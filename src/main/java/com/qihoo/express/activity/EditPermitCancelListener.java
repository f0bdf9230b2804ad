/*
 * Cancel button for the permit code screen: it closes the activity without submitting anything.
 */
package com.qihoo.express.activity;

import android.view.View;

final class EditPermitCancelListener implements View.OnClickListener {
	final EditPermitCodeActivity activity;

	EditPermitCancelListener(final EditPermitCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		this.activity.finish();
	}
}

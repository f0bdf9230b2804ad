/*
 * Save button on the permit code screen; it hands the whole submission to the activity's
 * submitPermitCode.
 */
package com.qihoo.express.activity;

import android.view.View;

final class EditPermitSaveListener implements View.OnClickListener {
	final EditPermitCodeActivity activity;
	
	EditPermitSaveListener(final EditPermitCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		this.activity.submitPermitCode();
	}
}

/*
 * Checkbox listener on the permit code screen that ties the code input's state to whether a permit
 * is wanted.
 */
package com.qihoo.express.activity;

import android.view.View;
import android.widget.CompoundButton;

final class PermitCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final EditPermitCodeActivity activity;
	
	PermitCheckedListener(final EditPermitCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// The code field is enabled and its layout shown only while checked.
		this.activity.permitEdit.setEnabled(isChecked);
		if (isChecked) {
			this.activity.inputLayout.setVisibility(View.VISIBLE);
		}
		else {
			// GONE is used rather than INVISIBLE, so the hidden layout takes up no space.
			this.activity.inputLayout.setVisibility(View.GONE);
		}
	}
}

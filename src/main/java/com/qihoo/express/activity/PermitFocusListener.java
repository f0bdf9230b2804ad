/*
 * Clears the permit code field each time it gains focus, so a code is always typed from empty;
 * losing focus changes nothing.
 */
package com.qihoo.express.activity;

import android.view.View;

final class PermitFocusListener implements View.OnFocusChangeListener {
	final EditPermitCodeActivity activity;

	PermitFocusListener(final EditPermitCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
			this.activity.permitEdit.setText("");
		}
	}
}

/*
 * Confirm button for the photo chooser: it hands the chosen photo path back to the calling
 * activity with RESULT_OK.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ChoosePhotoConfirmListener implements View.OnClickListener {
	final ChoosePhotoActivity activity;

	ChoosePhotoConfirmListener(final ChoosePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent();
		intent.putExtra("photo_path", this.activity.photoPath);
		// The caller reads the chosen file under "photo_path".
		this.activity.setResult(Activity.RESULT_OK, intent);
		// setResult has to come before finish, or the caller does not get the result.
		this.activity.finish();
	}
}

/*
 * Cancel button for the photo chooser: it clears the preview image and closes the activity without
 * setting a result.
 */
package com.qihoo.express.activity;

import android.view.View;

final class ChoosePhotoCancelListener implements View.OnClickListener {
	final ChoosePhotoActivity activity;

	ChoosePhotoCancelListener(final ChoosePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		this.activity.imageView.setImageBitmap(null);
		this.activity.finish();
	}
}

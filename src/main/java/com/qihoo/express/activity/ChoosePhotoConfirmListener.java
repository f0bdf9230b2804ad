package com.qihoo.express.activity;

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
		// -1 is Activity.RESULT_OK. The caller reads the chosen file under "photo_path".
		this.activity.setResult(-1, intent);
		this.activity.finish();
	}
}

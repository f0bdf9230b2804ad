/*
 * Runs on the photo chooser's UI thread and handles two kinds of message. Message 2 comes from
 * PhotoLoadThread and carries a decoded Bitmap or null. Message 1 carries an ExpressInfo and also
 * closes the secondary dialog.
 */
package com.qihoo.express.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qihoo.express.R;
import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.util.LogUtil;

import java.util.ArrayList;

final class ChoosePhotoHandler extends Handler {
	final ChoosePhotoActivity activity;

	ChoosePhotoHandler(final ChoosePhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		// The secondary dialog is closed first, so it goes away on both outcomes; a null
		// ExpressInfo only shows the failure toast.
		case 1: {
			if (activity.secondaryDialog != null && activity.secondaryDialog.isShowing()) {
				activity.secondaryDialog.dismiss();
				activity.secondaryDialog = null;
			}
			final ExpressInfo info = (ExpressInfo)msg.obj;
			if (info != null) {
				final ArrayList<ExpressInfo> list = new ArrayList<ExpressInfo>();
				list.add(info);
				activity.imageView.setImageBitmap(null);
				break;
			}
			Toast.makeText(activity, R.string.add_message_fail, Toast.LENGTH_SHORT).show();
			break;
		}
		case 2: {
			try {
				if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				final Bitmap bitmap = (Bitmap)msg.obj;
				// Null means the file was missing or could not be decoded, since PhotoLoadThread
				// sends null in both cases, so the chooser closes after the error toast.
				if (bitmap != null) {
					activity.imageView.setImageBitmap(bitmap);
				}
				else {
					Toast.makeText(activity, R.string.choose_photo_error, Toast.LENGTH_SHORT).show();
					activity.finish();
				}
			}
			catch (Exception e) {
				LogUtil.error("ChoosePhotoActivity", e.toString());
			}
		}
		}
	}
}

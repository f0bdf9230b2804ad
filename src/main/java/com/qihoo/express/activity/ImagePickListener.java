package com.qihoo.express.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.qihoo.quickaction.OnActionItemClickListener;

import java.io.File;

final class ImagePickListener implements OnActionItemClickListener {

	final MessageListActivity activity;

	ImagePickListener(MessageListActivity activity) {
		this.activity = activity;
	}

	/**
	 * ACTION_CAMERA opens the camera and ACTION_GALLERY the photo picker, each with its own request
	 * code so the result can be told apart.
	 */
	public final void onAction(int event) {
		Uri uri = null;
		if (event == MessageListActivity.ACTION_CAMERA) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			try {
				// A millisecond timestamp name keeps photos taken at different moments from
				// overwriting each other.
				String fileName = System.currentTimeMillis() + ".jpg"; // 以当前时间创建图片的文件名
				String imageSavedDir = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/.express/temp";
				File dir = new File(imageSavedDir);
				// mkdirs also creates .express when it is missing; its result is not checked.
				if (!dir.exists())
					dir.mkdirs();

				// Kept in a static field so the result handling and LoadMessageThread can find the
				// file after the camera returns.
				MessageListActivity.photoPath = imageSavedDir + "/" + fileName;
				
				uri = Uri.fromFile(new File(MessageListActivity.photoPath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If building the path threw, uri is still null when it is put here.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity
					.startActivityForResult(intent, MessageListActivity.REQUEST_CAPTURE_PHOTO);
		} else if (event == MessageListActivity.ACTION_GALLERY) {
			Intent intent = activity.createPickPhotoIntent();
			activity.startActivityForResult(intent, MessageListActivity.REQUEST_GALLERY_PHOTO);
		}
	}

}

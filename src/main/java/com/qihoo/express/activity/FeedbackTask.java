/*
 * Uploads feedback in the background while a non-cancelable progress dialog covers the screen.
 * onPreExecute shows the dialog, doInBackground passes the stored contact and content to
 * FeedbackUploader.postMultipartFeedback, and onPostExecute dismisses the dialog and turns the
 * integer result into a toast.
 */
package com.qihoo.express.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo.express.R;
import com.qihoo.express.api.FeedbackUploader;

/**
 * 意见反馈异步任务
 */
final class FeedbackTask extends AsyncTask {

	final FeedBackActivity activity;
	private ProgressDialog progressDialog = null;

	String contact = "", content = "";

	public FeedbackTask(FeedBackActivity activity, String contact,
			String content) {
		this.activity = activity;
		this.contact = contact;
		this.content = content;
	}

	protected final Object doInBackground(Object... params) {
		return new FeedbackUploader(activity).postMultipartFeedback(contact,
				content);
	}

	protected final void onPostExecute(Object result) {
		if (progressDialog != null)
			progressDialog.dismiss();
		// The uploader's result is unboxed as an Integer: 0 shows the success toast and closes the
		// feedback screen, -999 shows the get_new_msg_fail text, and any other code shows the
		// feedback failure text.
		int r = (Integer) result;
		if (r == 0) {
			Toast.makeText(activity, R.string.feedback_tip_success,
					Toast.LENGTH_SHORT).show();
			activity.finish();
		} else if (r == -999) {
			Toast.makeText(activity, R.string.get_new_msg_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.feedback_tip_fail,
					Toast.LENGTH_SHORT).show();
		}

	}

	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.waitting_operation));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

}

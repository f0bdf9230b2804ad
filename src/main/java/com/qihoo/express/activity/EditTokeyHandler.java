/*
 * Shows the outcome of a tokey update on the UI thread. Message 1 means success and closes the
 * screen. Message 2 carries the server's BaseResult, and the screen stays open.
 */
package com.qihoo.express.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qihoo.express.R;
import com.qihoo.express.model.BaseResult;

final class EditTokeyHandler extends Handler {
	final EditTokeyActivity activity;

	EditTokeyHandler(final EditTokeyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1: {
			this.activity.progressDialog.dismiss();
			Toast.makeText(this.activity, R.string.toast_edit_tokey_success, Toast.LENGTH_SHORT).show();
			this.activity.finish();
			break;
		}
		case 2: {
			this.activity.progressDialog.dismiss();
			// A null result means no server reply and is shown as a network error. Errno 105, 102
			// and 109 each get their own message, and any other errno gets the generic
			// illegal-tokey message.
			final BaseResult result = (BaseResult)msg.obj;
			if (result == null) {
				Toast.makeText(this.activity, R.string.net_error, Toast.LENGTH_SHORT).show();
				return;
			}
			if (105 == result.getErrno()) {
				Toast.makeText(this.activity, R.string.tokey_has_already_been_used, Toast.LENGTH_SHORT).show();
				return;
			}
			if (102 == result.getErrno()) {
				Toast.makeText(this.activity, R.string.tokey_illegal_from_8, Toast.LENGTH_SHORT).show();
				return;
			}
			if (109 == result.getErrno()) {
				Toast.makeText(this.activity, R.string.tokey_modify_limit, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(this.activity, R.string.tokey_illegal, Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}
}

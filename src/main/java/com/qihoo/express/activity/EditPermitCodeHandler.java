/*
 * Receives the permit code result on the UI thread from PermitQueryCallback: message 1 means
 * success and message 2 means failure. Success closes the screen, while failure keeps it open so
 * the user can try again.
 */
package com.qihoo.express.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qihoo.express.R;

final class EditPermitCodeHandler extends Handler {
	final EditPermitCodeActivity activity;

	EditPermitCodeHandler(final EditPermitCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1: {
			// progressDialog must exist when these messages arrive, because it is dismissed
			// without a null check.
			this.activity.progressDialog.dismiss();
			Toast.makeText(this.activity, R.string.toast_edit_permit_success, Toast.LENGTH_SHORT).show();
			this.activity.finish();
			break;
		}
		case 2: {
			this.activity.progressDialog.dismiss();
			Toast.makeText(this.activity, R.string.toast_edit_permit_fail, Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}
}

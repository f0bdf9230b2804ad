/*
 * Save button on the tokey screen: it checks the input before anything is sent to the server.
 */
package com.qihoo.express.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;

final class EditTokeySaveListener implements View.OnClickListener {
	final EditTokeyActivity targetActivity;
	
	EditTokeySaveListener(final EditTokeyActivity activity) {
		this.targetActivity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		// The input is trimmed, so spaces alone count as empty and padding does not make an
		// unchanged tokey look new.
		final String tokey = this.targetActivity.tokeyEdit.getText().toString().trim();
		// getTokey() must not be null. An unchanged tokey closes the screen with no request, and a
		// new one is sent only once TokeyDialogClickListener confirms the warning dialog.
		if (MyApplication.getInstance().getTokey().equals(tokey)) {
			this.targetActivity.finish();
		}
		else if (!TextUtils.isEmpty(tokey)) {
			this.targetActivity.showWarningDialog(tokey);
		}
		else {
			Toast.makeText(this.targetActivity, R.string.toast_edit_tokey, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Opens an SMS compose view whose body is the go_shares text filled with the tokey, followed by
 * the go_shares_permit text filled with the permit code when a permit is needed.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;

final class ShareSmsClickListener implements android.view.View.OnClickListener {

	final SettingActivity activity;

	ShareSmsClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
        Uri uri = Uri.parse("smsto");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        StringBuilder sb = new StringBuilder();
	    sb.append(String.format(activity.getString(R.string.go_shares), MyApplication.getInstance().getTokey()));
	    // Without a permit requirement the body carries only the tokey text.
	    if(MyApplication.getInstance().isNeedPermit())
	        sb.append(String.format(activity.getString(R.string.go_shares_permit), MyApplication.getInstance().getPermitCode()));
        intent.putExtra("sms_body", sb.toString());
        intent.setType("vnd.android-dir/mms-sms");
        activity.startActivity(intent);
	}

}

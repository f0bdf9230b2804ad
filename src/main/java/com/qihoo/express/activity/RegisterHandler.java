/*
 * Applies registration outcomes on the register screen's handler thread. Message 1, posted by
 * RegisterResultCallback for an empty token or by RegisterCheckRunnable when no to-id exists,
 * hides the spinner, shows the failure text and enables the button again. Message 2 opens the
 * guide when the app version changed, otherwise the message list, and finishes this screen.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;

final class RegisterHandler extends Handler {
    final RegisterDeviceActivity activity;

    RegisterHandler(RegisterDeviceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1:
        	activity.progressBar.setVisibility(View.GONE);
            activity.waitingTextView.setText(R.string.get_toid_fail);
            activity.registerButton.setEnabled(true);
            break;

        case 2:
        	if(MyApplication.getInstance().isVersionChanged()) {
                Intent intent = new Intent(activity, GuideActivity.class);
                activity.startActivity(intent);
                activity.finish();
        	} else {
        		Intent intent = new Intent(activity, MessageListActivity.class);
                activity.startActivity(intent);
                activity.finish();
        	}
            break;
        default:
        	break;
        }
    }
}

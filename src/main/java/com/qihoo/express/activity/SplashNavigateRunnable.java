/*
 * Routes from the splash screen when run: no to-id opens device registration, a changed app
 * version opens the guide, and otherwise the message list opens; the splash screen is finished
 * after any of the three.
 */
package com.qihoo.express.activity;

import android.content.Intent;

import com.qihoo.express.MyApplication;

final class SplashNavigateRunnable implements Runnable {

	final SplashyActivity activity;

	SplashNavigateRunnable(SplashyActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if(MyApplication.getInstance().getToId()==null) {
            Intent intent = new Intent(activity, RegisterDeviceActivity.class);
            activity.startActivity(intent);
        } else {
            if(MyApplication.getInstance().isVersionChanged()) {
                Intent intent = new Intent(activity, GuideActivity.class);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, MessageListActivity.class);
                activity.startActivity(intent);
            }
        }
        activity.finish();
	}
}

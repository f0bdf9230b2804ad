/*
 * Checks registration on the register screen. With no to-id it posts message 1, so RegisterHandler
 * shows the failure and enables the button again. With a to-id it opens the guide if the app
 * version changed, else the message list, and finishes the register screen in both cases.
 */
package com.qihoo.express.activity;

import android.content.Intent;

import com.qihoo.express.MyApplication;

final class RegisterCheckRunnable implements Runnable {
    final RegisterDeviceActivity activity;

    RegisterCheckRunnable(RegisterDeviceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        if(MyApplication.getInstance().getToId()==null) {
            activity.handler.sendEmptyMessage(1);
        } else {
            if(MyApplication.getInstance().isVersionChanged()) {
                Intent intent = new Intent(activity, GuideActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else {
                Intent intent = new Intent(activity, MessageListActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}

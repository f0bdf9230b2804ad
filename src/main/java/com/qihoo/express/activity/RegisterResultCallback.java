/*
 * Turns a token result into a register handler message: a null or empty token posts 1 for failure,
 * any other token posts 2 to move on, so the screen changes on the handler's thread.
 */
package com.qihoo.express.activity;

import android.text.TextUtils;

import com.qihoo.express.api.TokenListener;

final class RegisterResultCallback implements TokenListener {
    final RegisterDeviceActivity activity;

    RegisterResultCallback(RegisterDeviceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onTokenChanged(String s) {
        if(TextUtils.isEmpty(s)) {
            activity.handler.sendEmptyMessage(1);
        } else {
            activity.handler.sendEmptyMessage(2);
        }
    }

}

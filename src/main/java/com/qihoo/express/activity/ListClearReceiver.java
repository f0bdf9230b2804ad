/*
 * Broadcast receiver that asks the message list handler, through empty message 8, to clear the
 * shown messages on the handler's thread.
 */
package com.qihoo.express.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ListClearReceiver extends BroadcastReceiver {
    final MessageListActivity activity;

    ListClearReceiver(MessageListActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        activity.handler.sendEmptyMessage(8);
    }

}

package com.qihoo.express.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PushArrivedReceiver extends BroadcastReceiver {
    final MessageListActivity activity;

    PushArrivedReceiver(MessageListActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        // Message 5 starts a network query, or queues one while the list is refreshing.
        activity.handler.sendEmptyMessage(5);
    }

}

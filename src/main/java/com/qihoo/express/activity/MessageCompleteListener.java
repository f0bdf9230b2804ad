/*
 * Forwards each transfer status change to the message list handler as message 4, where downloads
 * and uploads are told apart and applied to the list.
 */
package com.qihoo.express.activity;

import com.qihoo.express.download.StatusListener;
import com.qihoo.express.download.TransferInfo;

final class MessageCompleteListener implements StatusListener {
    final MessageListActivity activity;

    MessageCompleteListener(MessageListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onStatusChanged(TransferInfo transferInfo) {
        activity.handler.obtainMessage(4, transferInfo).sendToTarget();
    }

}

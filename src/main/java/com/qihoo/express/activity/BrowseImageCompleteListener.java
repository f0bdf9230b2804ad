/*
 * Forwards each transfer status change to the image browser's handler as message 2, so the screen
 * is updated on the handler's thread rather than the caller's.
 */
package com.qihoo.express.activity;

import com.qihoo.express.download.StatusListener;
import com.qihoo.express.download.TransferInfo;

final class BrowseImageCompleteListener implements StatusListener {
    final BrowseImageActivity activity;

    BrowseImageCompleteListener(BrowseImageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onStatusChanged(TransferInfo transferInfo) {
        activity.handler.obtainMessage(2, transferInfo).sendToTarget();
    }

}

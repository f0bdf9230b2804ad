/*
 * Forwards each transfer progress report to the image browser's handler as message 1, so the
 * progress bar is updated on the handler's thread.
 */
package com.qihoo.express.activity;

import com.qihoo.express.download.TaskObserver;
import com.qihoo.express.download.TransferInfo;

final class BrowseImageProgressListener implements TaskObserver {
    final BrowseImageActivity activity;

    BrowseImageProgressListener(BrowseImageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onTaskChanged(TransferInfo transferInfo) {
        activity.handler.obtainMessage(1, transferInfo).sendToTarget();
    }

}

package com.qihoo.express.activity;

import com.qihoo.express.download.TaskObserver;
import com.qihoo.express.download.TransferInfo;

final class BrowseImageProgressListener implements TaskObserver {
    final BrowseImageActivity activity;

    BrowseImageProgressListener(BrowseImageActivity browseimageactivity) {
        super();
        activity = browseimageactivity;
    }

    @Override
    public final void onTaskChanged(TransferInfo transferinfo) {
        // Every progress change goes out as message 1; the handler filters by url.
        activity.handler.obtainMessage(1, transferinfo).sendToTarget();
    }

}

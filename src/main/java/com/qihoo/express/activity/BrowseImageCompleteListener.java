package com.qihoo.express.activity;

import com.qihoo.express.download.StatusListener;
import com.qihoo.express.download.TransferInfo;

final class BrowseImageCompleteListener implements StatusListener {
    final BrowseImageActivity activity;

    BrowseImageCompleteListener(BrowseImageActivity browseimageactivity) {
        super();
        activity = browseimageactivity;
    }

    @Override
    public final void onStatusChanged(TransferInfo transferinfo) {
        // Status changes go out as message 2 so the views change on the handler's thread.
        activity.handler.obtainMessage(2, transferinfo).sendToTarget();
    }

}

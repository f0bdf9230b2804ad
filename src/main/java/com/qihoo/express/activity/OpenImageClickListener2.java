package com.qihoo.express.activity;

import android.view.View;

import com.qihoo.express.download.DownloadManager;

/**
 * Click handler of the image viewer that delegates to DownloadManager.
 */
final class OpenImageClickListener2 implements android.view.View.OnClickListener {
    final BrowseImageActivity activity;

    OpenImageClickListener2(BrowseImageActivity browseimageactivity) {
        super();
        activity = browseimageactivity;
    }

    public final void onClick(View view) {
        DownloadManager.startTask(activity.message.getTask());
    }

}

/*
 * Reads activity.message at click time, so it retries whatever message the viewer shows at that
 * moment. It hands that message's task object back to DownloadManager.startTask.
 */
package com.qihoo.express.activity;

import android.view.View;

import com.qihoo.express.download.DownloadManager;

/**
 * Retry button of the image viewer: starts the picture's download again through DownloadManager.
 */
final class RetryDownloadClickListener implements android.view.View.OnClickListener {
    final BrowseImageActivity activity;

    RetryDownloadClickListener(BrowseImageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        DownloadManager.startTask(activity.message.getTask());
    }

}

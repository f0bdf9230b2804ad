/*
 * Builds the share intent at click time from the viewer's current message, so it follows whichever
 * picture is on screen.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.qihoo.express.R;

import java.io.File;

/**
 * Sends the shown picture on to another app: an ACTION_SEND chooser with the image file as the
 * stream. The file is the one the viewer loaded: the local photo of an own message (msg type
 * 1), otherwise the downloaded copy in the cache.
 */
final class SendImageClickListener implements android.view.View.OnClickListener {
    final BrowseImageActivity activity;

    SendImageClickListener(BrowseImageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        // Type 1 uses the local path; any other type uses the download task's file path. That file
        // must exist for the receiving app to read it.
        String path = activity.message.getMsgType() == 1 ? activity.message.getLocalPath()
                : activity.message.getTask().filePath;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send)));
    }

}

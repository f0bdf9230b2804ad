/*
 * Saves the browsed image: exports the message's saved file to a public directory, asks the media
 * scanner to index the exported copy, and shows a toast with the path.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.qihoo.express.R;
import com.qihoo.express.util.FileUtils;

final class SaveImageClickListener implements android.view.View.OnClickListener {
    final BrowseImageActivity activity;

    SaveImageClickListener(BrowseImageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View view) {
        String saveFilePath = FileUtils.exportToPublicDir(activity.message.getSaveName());
        Uri uri = Uri.parse("file://" + saveFilePath);
        activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        Toast.makeText(activity, String.format(activity.getString(R.string.image_save_path), saveFilePath), Toast.LENGTH_SHORT).show();
    }

}

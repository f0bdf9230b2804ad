/*
 * Applies download progress and status for the browsed image to the screen, on the thread that
 * owns the handler. Message 1 carries a progress TransferInfo posted by
 * BrowseImageProgressListener, and message 2 carries a status TransferInfo posted by
 * BrowseImageCompleteListener. Both cases skip null infos and infos whose url differs from the
 * shown message's file url.
 */
package com.qihoo.express.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qihoo.express.R;
import com.qihoo.express.download.TransferInfo;

final class BrowseImageHandler extends Handler {
    final BrowseImageActivity activity;

    BrowseImageHandler(BrowseImageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1:
            TransferInfo progressInfo = (TransferInfo) message.obj;
            // Only the transfer of the file this screen shows may move its progress bar.
            if(progressInfo!=null&&progressInfo.url.equals(activity.message.getFileUrl())) {
                if(progressInfo.totalLen!=0) {
                    // Percent done, multiplied before dividing so small fractions survive, e.g.
                    // 300 of 1200 bytes gives 30000 / 1200 = 25; the zero check above keeps a zero
                    // total from dividing.
                    int progress = (int) (100 * progressInfo.currentLen / progressInfo.totalLen);
                    activity.progressBar.setProgress(progress);
                }
            }
            break;
        case 2:
            TransferInfo statusInfo = (TransferInfo) message.obj;
            if(statusInfo!=null && statusInfo.url.equals(activity.message.getFileUrl())) {
            	// Status 1 shows the progress bar; any other status hides it, then status 3 loads
            	// the file (GIF or bitmap) and enables both buttons, while the rest show the error
            	// image, disable the buttons and show the retry layout.
            	if(statusInfo.status == 1) {
            		activity.retryLayout.setVisibility(View.GONE);
            		activity.progressBar.setVisibility(View.VISIBLE);
            	} else {
                    activity.progressBar.setVisibility(View.GONE);
                    if(statusInfo.status == 3) {
                        String filePath = statusInfo.filePath;
                        if (BrowseImageActivity.isGifFile(filePath))
                            activity.imageAdapter.loadGif(filePath);
                        else
                            activity.imageAdapter.loadBitmap(filePath);
                        activity.rightButton.setEnabled(true);
                        activity.sendButton.setEnabled(true);
                        activity.retryLayout.setVisibility(View.GONE);
                    } else {
                        activity.imageAdapter.setBitmapFromDrawable(activity.getResources().getDrawable(R.drawable.load_image_error));
                        activity.rightButton.setEnabled(false);
                        activity.sendButton.setEnabled(false);
                        activity.retryLayout.setVisibility(View.VISIBLE);
                    }
                    // Redraws the adapter so the loaded image or the error drawable appears.
                    activity.imageAdapter.notifyDataSetChanged();
            	}
            }
            break;
        }
    }

}

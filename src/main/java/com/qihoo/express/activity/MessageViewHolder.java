/*
 * Caches one message row's child views, found once when MessageListAdapter inflates the row, plus
 * a message field; the activity's bindItemView fills them and handler code updates them during
 * transfers.
 */
package com.qihoo.express.activity;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.express.model.ExpressInfo;

public final class MessageViewHolder {
    TextView titleView;
    TextView contentView;
    TextView timeView;
    ImageView thumbView;
    RelativeLayout attachLayout;
    ImageView fileTypeIcon;
    TextView fileNameView;
    ProgressBar downloadProgress;
    ImageView operateIcon;
    ImageView cancelButton;
    ExpressInfo message;
    RelativeLayout uploadThumbLayout;
    ImageView uploadProgressImage;
    ProgressBar uploadProgressBar;
    TextView uploadProgressText;

    public MessageViewHolder() {
        super();
    }
}

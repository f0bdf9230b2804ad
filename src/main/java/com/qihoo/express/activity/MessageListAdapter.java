/*
 * List adapter for the message screen that owns the list of ExpressInfo items and inflates rows,
 * while the activity does all per-row binding through bindItemView. Rows are recycled with a
 * MessageViewHolder kept as the view's tag, so child views are looked up once per inflated row.
 * Its notifyDataSetChanged also switches the list background between an empty-list drawable and
 * none.
 */
package com.qihoo.express.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.express.R;
import com.qihoo.express.model.ExpressInfo;

import java.util.List;

final class MessageListAdapter extends BaseAdapter {

    final MessageListActivity activity;
    /**
     * Held by reference: the constructor and setItems store the caller's list as is, so changes to
     * that list show after the next notifyDataSetChanged.
     */
    List<ExpressInfo> items;
    LayoutInflater inflater;

    public MessageListAdapter(MessageListActivity activity, List list) {
        super();
        this.activity = activity;
        items = list;
        inflater = LayoutInflater.from(activity);
    }

    public final List<ExpressInfo> getItems() {
        return items;
    }

    public final void setItems(List<ExpressInfo> list) {
        items = list;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        return items.get(i);
    }

    public final long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when new messages are put in
        // front of it.
        return i;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
    	MessageViewHolder viewHolder = null;
        // No recycled row: inflate one and look up its child views once, caching them in a holder
        // stored as the view's tag.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.message_list_item, null);
            viewHolder = new MessageViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.message_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.message_content);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.message_time);
            viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.file_thumb);
            viewHolder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.file_type_icon);
            viewHolder.attachLayout = (RelativeLayout) convertView.findViewById(R.id.attach_layout);
            viewHolder.fileNameView = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.file_download_progress_bar);
            viewHolder.operateIcon = (ImageView) convertView.findViewById(R.id.operate_icon);
            viewHolder.cancelButton = (ImageView) convertView.findViewById(R.id.cancel_download_button);
            viewHolder.uploadThumbLayout = (RelativeLayout) convertView.findViewById(R.id.upload_thumb_layout);
            viewHolder.uploadProgressImage = (ImageView) convertView.findViewById(R.id.upload_progress_image);
            viewHolder.uploadProgressBar = (ProgressBar) convertView.findViewById(R.id.upload_progress_bar);
            viewHolder.uploadProgressText = (TextView) convertView.findViewById(R.id.upload_progress_text);
            convertView.setTag(viewHolder);
        } else {
            // Recycled row: its tag is the holder set when it was inflated, so no lookups are
            // repeated.
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        ExpressInfo message = items.get(position);
        // The activity fills the holder's views from this message.
        activity.bindItemView(message, viewHolder);
        return convertView;
    }

	public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // With null or empty items the list shows the empty-list drawable as background; otherwise
        // the background is cleared.
        if(items == null || items.isEmpty())
            activity.listView.setBackgroundResource(R.drawable.list_empty);
        else
        	activity.listView.setBackgroundDrawable(null);
    }

}

/*
 * Runs the message screen's UI work for messages posted by listeners, receivers and background
 * code, chosen by what. Fetch results (1) are put in front of the current items, stored, uploaded
 * and shown; thumbnail bitmaps (2) and transfer progress and status (3, 4) go to the matching row
 * views. A push arrival (5) starts a sync, or during a refresh sets pushPending so one more sync
 * runs after result 1 is handled. The other codes start or end the refresh indicator, clear the
 * list, or add one message.
 */
package com.qihoo.express.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.Toast;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.dao.MessageDao;
import com.qihoo.express.download.TaskType;
import com.qihoo.express.download.TransferInfo;
import com.qihoo.express.model.ExpressInfo;
import com.qihoo.express.model.ExpressListResult;
import com.qihoo.express.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

final class MessageListHandler extends Handler {
    final MessageListActivity activity;
    /** A push came during a fetch: one more fetch follows when that one ends. */
    private boolean pushPending;

    MessageListHandler(MessageListActivity activity) {
        super();
        this.activity = activity;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
	public final void handleMessage(final Message msg) {
        switch (msg.what) {
        case 1:
            // -1: query failed, 0: nothing new, otherwise the number of new messages
            int newCount = -1;
            ExpressListResult result = (ExpressListResult) msg.obj;
            // A null or failed result skips the merge and keeps newCount at -1, but the refresh is
            // still ended below.
            if (result != null && result.isSuccess()) {
                List<ExpressInfo> list = result.getExpresses();
                if (!list.isEmpty()) {
                	newCount = list.size();
                    // New messages go before the current items in a fresh list, e.g. 2 new and 5
                    // shown give 7 rows with the 2 new on top.
                    List<ExpressInfo> data = new ArrayList<ExpressInfo>();
                    data.addAll(list);
                    data.addAll(activity.adapter.getItems());
                    // Saves the message id of the newest new message, so the next query asks only
                    // for later ones.
                    MyApplication.getInstance().saveLastId(list.get(0).getMsgId());
                    MessageDao.getInstance().insertAll(list);
                    MessageListActivity.restoreMessageIds(list);
                    activity.batchUpload(list);
                    // The merged copy replaces the adapter's list; notifyDataSetChanged below
                    // redraws it.
                    activity.adapter.setItems(data);
                } else {
                	newCount = 0;
                }
            }
            // Runs for every result, so a failed or empty query still ends the refresh.
            activity.listView.onRefreshComplete();
            activity.adapter.notifyDataSetChanged();
            activity.showTips(newCount);
            // One queued push yields one follow-up sync; the flag is cleared before syncing so
            // later pushes can set it again.
            if (pushPending) {
                pushPending = false;
                activity.syncMessages();
            }
            break;
        case 2:
        	// msg.obj is a Pair of file url and bitmap; the target image is the view whose tag
        	// equals that url.
        	String fileUrl = (String) ((Pair) msg.obj).first;
        	Bitmap bitmap = (Bitmap) ((Pair) msg.obj).second;
        	ImageView imageView = (ImageView) activity.listView.findViewWithTag(fileUrl);
        	// When no shown view carries the url tag, the bitmap is dropped.
        	if (imageView != null)
        		imageView.setImageBitmap(bitmap);
            break;
        case 3:
        	TransferInfo transferInfo = (TransferInfo) msg.obj;
        	// Progress is applied only when findHolderByTransfer returns a holder for this
        	// transfer.
        	MessageViewHolder viewHolder = activity.findHolderByTransfer(transferInfo);
            if (viewHolder != null)
            	activity.updateTransferState(transferInfo, viewHolder);
            break;
        case 4:
        	TransferInfo statusInfo = (TransferInfo) msg.obj;
        	MessageViewHolder statusHolder = activity.findHolderByTransfer(statusInfo);
            // Download status needs a holder to update; upload status goes to handleUploadStatus
            // whether or not a holder was found.
            if (statusInfo.type == TaskType.Download) {
                if (statusHolder != null)
                	activity.handleDownloadStatus(statusInfo, statusHolder);
            } else {
            	activity.handleUploadStatus(statusInfo);
            }
            break;
        case 5:
            LogUtil.debug("MessageListActivity", "the push message arrived");
            // A push during an ongoing refresh is queued for one fetch after it, so no second
            // query runs beside it.
            if (!activity.listView.isRefreshing())
            	activity.syncMessages();
            else {
                pushPending = true;
                LogUtil.debug("MessageListActivity", "listview is refreshing");
            }
            break;
        case 6:
            // Shows the refresh indicator when a network query starts.
            activity.listView.setRefreshing();
            LogUtil.debug("MessageListActivity", "QUERY_FROM_NET_START");
            break;
        case 7:
            // Ends a refresh without merging anything, and leaves pushPending untouched, so no
            // queued sync follows here.
            activity.listView.onRefreshComplete();
            activity.adapter.notifyDataSetChanged();
            break;
        case 8:
            // The activity's own list is emptied and given to the adapter, so both hold the same
            // empty list.
            activity.messages.clear();
            activity.adapter.setItems(activity.messages);
            activity.adapter.notifyDataSetChanged();
            break;
        case 9:
        	// Any showing progress dialog is dismissed and dropped before the result is applied.
        	if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
        		activity.progressDialog.dismiss();
        		activity.progressDialog = null;
        	}
            ExpressInfo message = (ExpressInfo) msg.obj;
            // A null message shows the failure toast; otherwise the message is wrapped in a
            // one-item list for addMessages.
            if (message != null) {
                List data = new ArrayList();
                data.add(message);
                activity.addMessages(data);
            } else {
                Toast.makeText(activity, R.string.add_message_fail, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
    
}

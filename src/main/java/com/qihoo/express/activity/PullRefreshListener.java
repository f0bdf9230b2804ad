/*
 * Refresh listener for the message list: a pull down stamps the last-updated label with the
 * current abbreviated date and time, then starts a message sync; a pull up does nothing.
 */
package com.qihoo.express.activity;

import android.text.format.DateUtils;

import com.qihoo.pulltorefresh.library.OnRefreshListener;

final class PullRefreshListener implements OnRefreshListener {

	final MessageListActivity activity;

	PullRefreshListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPullDownToRefresh() {
		activity.listView.setLastUpdatedLabel(DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
		activity.syncMessages();
	}

	@Override
	public final void onPullUpToRefresh() {
	}

}

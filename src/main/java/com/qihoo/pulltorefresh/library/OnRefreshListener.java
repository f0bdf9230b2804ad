/*
 * PullToRefreshBase calls these on release past its threshold; only the down pull first switches
 * the header to refreshing.
 */
package com.qihoo.pulltorefresh.library;

/**
 * Refresh listener of a pull-to-refresh view: onPullDownToRefresh() runs when the list is pulled down from its top
 * past the threshold, onPullUpToRefresh() when it is pulled up from its end (modes that allow it).
 */
public interface OnRefreshListener {
	void onPullDownToRefresh();

	void onPullUpToRefresh();
}

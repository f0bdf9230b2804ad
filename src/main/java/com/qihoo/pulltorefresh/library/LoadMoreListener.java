package com.qihoo.pulltorefresh.library;

/**
 * Listener for the end of an adapter view's rows; PullToRefreshAdapterViewBase keeps one.
 */
public interface LoadMoreListener {
}

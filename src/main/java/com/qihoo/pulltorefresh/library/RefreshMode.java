/*
 * PullToRefreshBase defaults to PULL_FROM_START; BOTH allows pulls from either end.
 */
package com.qihoo.pulltorefresh.library;

/**
 * Which ends of the content can be pulled.
 */
public enum RefreshMode {
	PULL_FROM_START, PULL_FROM_END, BOTH
}

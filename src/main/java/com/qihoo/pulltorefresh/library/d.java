package com.qihoo.pulltorefresh.library;

/**
 * Refresh listener of a pull-to-refresh view: a() runs when the list is pulled down from its top
 * past the threshold, b() when it is pulled up from its end (modes that allow it).
 */
public interface d {
	void a();

	void b();
}

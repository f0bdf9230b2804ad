/*
 * The list's inner ListView implements it by passing the view straight to setEmptyView.
 */
package com.qihoo.pulltorefresh.library.internal;

import android.view.View;

/**
 * Implemented by a refreshable view that takes its empty view through its own method.
 */
public interface EmptyViewSetter {
	void setEmptyViewInternal(View emptyView);
}

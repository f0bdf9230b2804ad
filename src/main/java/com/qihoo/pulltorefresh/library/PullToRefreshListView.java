/*
 * Supplies a ListView for PullToRefreshBase and adds the pull header as the list's first row
 * during construction. It also exposes the list's context menu info and empty view to the outer
 * view.
 */
package com.qihoo.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.qihoo.pulltorefresh.library.internal.EmptyViewSetter;

/**
 * Pull-to-refresh around a ListView whose first row (position 0) is the pull header, so adapter
 * rows start at position 1.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createRefreshableView(Context context) {
		ListView list = new InternalListView(context);
		// Added as a non-selectable header with no data, so it cannot be clicked and the adapter's
		// rows follow it.
		list.addHeaderView(headerLayout, null, false);
		return list;
	}

	@Override
	protected int getHeaderCount() {
		// Must match the single header row added above, since adapter positions are offset by it.
		return 1;
	}

	/** The inner list's menu info, so context menu listeners on this view get the row position. */
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) refreshableView).getContextMenuInfo();
	}

	/** Shows the first rows, where rows added locally go. */
	public final void scrollToTop() {
		((ListView) refreshableView).setSelection(0);
	}

	static final class InternalListView extends ListView implements EmptyViewSetter {
		InternalListView(Context context) {
			super(context);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			// Re-declared so the enclosing class can call View's protected getContextMenuInfo on
			// the inner list.
			return super.getContextMenuInfo();
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}

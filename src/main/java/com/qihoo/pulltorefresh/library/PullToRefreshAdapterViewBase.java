/*
 * Base class for pull-to-refresh widgets whose content is an AbsListView. It places the list in a
 * FrameLayout together with an optional empty view. It answers the parent's pull-readiness checks
 * by testing whether the list is scrolled all the way to its top or its bottom. Every constructor
 * makes this object the list's scroll listener, and it forwards scroll callbacks to an optional
 * outer listener while recording when the list nears its end. Subclasses report how many header
 * and footer rows to leave out of these checks through getHeaderCount and getFooterCount.
 */
package com.qihoo.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.pulltorefresh.library.internal.EmptyViewSetter;

/**
 * A sub-class of {@link PullToRefreshBase} which provide a common site for all
 * default instances of its sub-classes of AdapterView.
 * 
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView>
		extends PullToRefreshBase implements AbsListView.OnScrollListener {

	/**
	 * When null, onScroll skips the near-end check.
	 */
	private LoadMoreListener endListener;
	/**
	 * Outer listener that still receives every scroll callback, since this object takes the list's
	 * own listener slot.
	 */
	private AbsListView.OnScrollListener scrollListener;
	private View emptyView;
	/**
	 * Stacks the list and the empty view. It is created in wrapContent, so setEmptyView needs
	 * that to have run first.
	 */
	private FrameLayout container;

	/**
	 * Last position that passed the near-end test, so the same position is recorded only once. A
	 * value of -1 means none has been recorded yet.
	 */
	private int lastTriggeredPosition = -1;

	public PullToRefreshAdapterViewBase(Context context) {
		// refreshableView is read right after super returns, so the base class must have set it by
		// then.
		super(context);
		((AbsListView) refreshableView).setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		((AbsListView) refreshableView).setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context,
			RefreshMode mode) {
		super(context, mode);
		((AbsListView) refreshableView).setOnScrollListener(this);
	}

	private void wrapTarget(Context context, T target) {
		LinearLayout.LayoutParams lp;

		container = new FrameLayout(context);
		container.addView(target, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Zero size with weight 1.0 lets the container take whatever space the other children
		// leave.
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		addView(container, lp);
	}

	private void setScrollListener(AbsListView.OnScrollListener l) {
		scrollListener = l;
	}

	private void setEndListener(LoadMoreListener l) {
		endListener = l;
	}

	/**
	 * Whether the Adapter View is scrolled to the top item
	 */
	private boolean isAtTop() {
		// A list with no rows beyond its headers and footers counts as being at the top. Otherwise
		// item 0 must be the first visible row, and its top must be at or below the list's top.
		// With no laid-out child the answer is false.
		if (((AbsListView) refreshableView).getCount() <= getExtraCount()) {
			return true;
		} else {
			if (((AbsListView) refreshableView).getFirstVisiblePosition() == 0) {
				View firstVisibleChild = ((AbsListView) refreshableView).getChildAt(0);
				if (firstVisibleChild != null) {
					return firstVisibleChild.getTop() >= ((AbsListView) refreshableView)
							.getTop();
				}
			}
		}

		return false;
	}

	/**
	 * Whether the Adapter View is scrolled to the bottom item
	 */
	private boolean isAtBottom() {
		int count = ((AbsListView) refreshableView).getCount();
		int lastItemPos = ((AbsListView) refreshableView).getLastVisiblePosition();

		if (count <= getExtraCount()) {
			return true;
		} else {
			// The last visible position must be the final item, and it is found among the children
			// by subtracting the first visible position. For example, 20 items with rows 15 to 19
			// visible gives child index 4, whose bottom must not go past the list's bottom.
			if (lastItemPos == count - 1) {
				int lastVisibleChildIndex = lastItemPos
						- ((AbsListView) refreshableView).getFirstVisiblePosition();
				View lastVisibleChild = ((AbsListView) refreshableView).getChildAt(
						lastVisibleChildIndex);
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= ((AbsListView) refreshableView)
							.getBottom();
				}
			}
		}

		return false;
	}

	private int getExtraCount() {
		return getHeaderCount() + getFooterCount();
	}

	/**
	 * Subclasses override this so that a list holding only headers or footers still counts as
	 * being at both ends.
	 */
	protected int getHeaderCount() {
		return 0;
	}

	protected int getFooterCount() {
		return 0;
	}

	public final void setEmptyView(View newEmptyView) {
		// container is created in wrapContent, so this method fails if it is called before that.
		if (null != emptyView) {
			this.container.removeView(emptyView);
		}

		if (newEmptyView != null) {
			// Make sure the Empty View can be clicked
			newEmptyView.setClickable(true);

			ViewParent newEmptyViewParent = newEmptyView.getParent();
			// A view can have only one parent, so it is detached from any current ViewGroup before
			// being added here.
			if (null != newEmptyViewParent
					&& newEmptyViewParent instanceof ViewGroup) {
				((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
			}

			this.container.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			emptyView = newEmptyView;
			// Lists that implement EmptyViewSetter receive the view through their own hook, and
			// other lists use AbsListView.setEmptyView.
			if (refreshableView instanceof EmptyViewSetter) {
				((EmptyViewSetter) refreshableView)
						.setEmptyViewInternal(newEmptyView);
			} else {
				((AbsListView) refreshableView).setEmptyView(newEmptyView);
			}

		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (null != endListener) {
			// Makesure the listview must scroll.
			int currentPos = firstVisibleItem + visibleItemCount;
			if (visibleItemCount > 0 && currentPos + 1 == totalItemCount
					&& currentPos != lastTriggeredPosition) {
				lastTriggeredPosition = currentPos;
			}
		}

		// The outer listener is called after the near-end bookkeeping, on every scroll.
		if (null != scrollListener) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != scrollListener) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public abstract ContextMenu.ContextMenuInfo getContextMenuInfo();

	@Override
	protected final boolean isReadyForPullStart() {
		// A pull from the start is allowed only when the list is at its top.
		return isAtTop();
	}

	@Override
	protected final boolean isReadyForPullEnd() {
		// A pull from the end is allowed only when the list is at its bottom.
		return isAtBottom();
	}

	@Override
	protected final void wrapContent(Context context, View content) {
		// Any content that is not an AbsListView throws a ClassCastException here.
		AbsListView target = (AbsListView) content;
		LinearLayout.LayoutParams llp;

		// Creates the container that setEmptyView later adds to, with the list filling it.
		container = new FrameLayout(context);
		container.addView(target, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
		addView(container, llp);
	}
}

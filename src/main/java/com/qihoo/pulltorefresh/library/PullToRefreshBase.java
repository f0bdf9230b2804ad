/*
 * Turns vertical drags into pull-to-refresh gestures for a child view. onInterceptTouchEvent
 * watches a drag from its down point and claims it once it passes the touch slop, provided the
 * mode allows that direction and the subclass reports ready. onTouchEvent then grows the header's
 * top padding with the pull and, on release, either starts a refresh or resets. While refreshing,
 * touches are left to the child until onRefreshComplete is called.
 */
package com.qihoo.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a refreshable view (created by the subclass and placed by wrapContent)
 * with a pull header: a pull from the content's start past the threshold shows the refreshing
 * header and calls the listener's onPullDownToRefresh(); a pull from the end (when the mode allows
 * it) calls onPullUpToRefresh().
 * The subclass places headerLayout, for lists as their first row.
 */
public abstract class PullToRefreshBase extends LinearLayout {
	/** The header follows the finger at half its travel. */
	private static final float FRICTION = 2.0f;
	private static final String LABEL_PULL = "Pull down to refresh";
	private static final String LABEL_RELEASE = "Release to refresh";
	private static final String LABEL_REFRESHING = "Refreshing...";

	protected View refreshableView;
	protected LinearLayout headerLayout;
	private LinearLayout headerContent;
	private TextView headerLabel;
	private TextView updatedLabel;

	private RefreshMode mode = RefreshMode.PULL_FROM_START;
	private OnRefreshListener listener;
	/**
	 * True from setRefreshing until onRefreshComplete; while set, this view claims no touches.
	 */
	private boolean refreshing;
	private boolean dragging;
	/**
	 * Which end the current drag started from; only meaningful while dragging is true.
	 */
	private boolean fromStart;
	private float initialY;
	private int touchSlop;
	/**
	 * The pull distance in pixels, 60 dp: 120 px at density 2.
	 */
	private int threshold;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshBase(Context context, RefreshMode mode) {
		super(context);
		this.mode = mode;
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		headerLabel = new TextView(context);
		headerLabel.setText(LABEL_PULL);
		updatedLabel = new TextView(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.addView(headerLabel);
		headerContent.addView(updatedLabel);
		headerContent.setVisibility(View.GONE);
		// Built before the refreshable view is created, since createRefreshableView may add
		// headerLayout to it, as the list view does.
		headerLayout = new LinearLayout(context);
		headerLayout.addView(headerContent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Called from the constructor, so subclass fields with initialisers are not yet assigned
		// when these hooks run.
		refreshableView = createRefreshableView(context);
		wrapContent(context, refreshableView);
	}

	protected abstract View createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	protected abstract void wrapContent(Context context, View content);

	/** The refreshable view. */
	public final View getRefreshableView() {
		return refreshableView;
	}

	/** The wrapped view gets the long presses, so it builds the context menu and its menu info. */
	@Override
	public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener l) {
		refreshableView.setOnCreateContextMenuListener(l);
	}

	/** Sets the refresh listener. */
	public final void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	/** Sets the last-updated line of the header. */
	public final void setLastUpdatedLabel(String label) {
		updatedLabel.setText(label);
	}

	/** Whether the refreshing header is shown. */
	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Refresh complete: hides the header. */
	public final void onRefreshComplete() {
		refreshing = false;
		headerContent.setVisibility(View.GONE);
		headerLabel.setText(LABEL_PULL);
	}

	/** Shows the refreshing header (without calling the listener). */
	public final void setRefreshing() {
		refreshing = true;
		// Removes any pull padding so the header shows at its natural height while refreshing.
		headerContent.setPadding(0, 0, 0, 0);
		headerContent.setVisibility(View.VISIBLE);
		headerLabel.setText(LABEL_REFRESHING);
	}

	private void checkDragStart(MotionEvent event) {
		float dy = event.getY() - initialY;
		// A downward move past the slop starts a start pull only if the mode is not PULL_FROM_END
		// and the content is at its start; upward moves mirror this for the end.
		if (dy > touchSlop && mode != RefreshMode.PULL_FROM_END && isReadyForPullStart()) {
			dragging = true;
			fromStart = true;
		} else if (dy < -touchSlop && mode != RefreshMode.PULL_FROM_START && isReadyForPullEnd()) {
			dragging = true;
			fromStart = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			// While refreshing, no gesture starts and the child receives every event.
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			initialY = event.getY();
			dragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
			checkDragStart(event);
		}
		// Returning true once dragging takes the rest of the gesture from the child and routes it
		// to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		// Half the finger's travel from the down point, in either direction: with a threshold of
		// 120 px the finger must move 240 px.
		int pull = (int) (Math.abs(event.getY() - initialY) / FRICTION);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			dragging = false;
			// Claiming the down event keeps the rest of the gesture coming here when no child took
			// it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkDragStart(event);
			}
			// Only a start pull moves the header; an end pull gives no visual feedback here.
			if (dragging && fromStart) {
				headerContent.setVisibility(View.VISIBLE);
				headerContent.setPadding(0, pull, 0, 0);
				headerLabel.setText(pull >= threshold ? LABEL_RELEASE : LABEL_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// A cancel never refreshes, and without a listener the header simply resets.
				if (pull >= threshold && event.getAction() == MotionEvent.ACTION_UP && listener != null) {
					if (fromStart) {
						setRefreshing();
						listener.onPullDownToRefresh();
					} else {
						// The end pull leaves refreshing false, so touches stay active while the
						// listener works.
						listener.onPullUpToRefresh();
					}
				} else {
					// Also resets a pull that fell short of the threshold.
					onRefreshComplete();
				}
			}
			return true;
		}
		return false;
	}
}

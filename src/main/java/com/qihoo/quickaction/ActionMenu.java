/*
 * Builds a focusable popup around a linear layout of item views. Each addItem creates a view whose
 * click listener holds that item's id, and show places the popup under the anchor. The listener is
 * read at click time, so it may be set after items are added.
 */
package com.qihoo.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu of ActionItems shown below an anchor view. Orientation 0 lays the items out in a
 * row, any other value in a column. A click closes the popup and hands the item's id to the
 * listener.
 */
public class ActionMenu {
	private final Context context;
	private final LinearLayout itemsLayout;
	private final PopupWindow window;
	private OnActionItemClickListener listener;

	public ActionMenu(Context context, int orientation) {
		this.context = context;
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		itemsLayout.setBackgroundColor(Color.DKGRAY);
		// The last argument makes the popup focusable, so it takes key input while shown.
		window = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside the popup close it
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	/**
	 * Adds an item. A layout id other than -1 is inflated for it and must hold an ImageView
	 * android.R.id.icon and a TextView android.R.id.title; with -1 the item is a titled icon.
	 */
	public void addItem(ActionItem item, int layoutId) {
		View view;
		if (layoutId == -1) {
			TextView text = new TextView(context);
			text.setText(item.getTitle());
			text.setTextColor(Color.WHITE);
			text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			view = text;
		} else {
			// Inflated against itemsLayout for its layout params but not attached; a layout
			// missing either id fails with a NullPointerException below.
			view = LayoutInflater.from(context).inflate(layoutId, itemsLayout, false);
			((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(item.getIcon());
			((TextView) view.findViewById(android.R.id.title)).setText(item.getTitle());
		}
		// 10 dp on every side, which is 20 px at density 2; this replaces any padding the inflated
		// layout set.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setOnClickListener(new ItemClickListener(item.getActionId()));
		itemsLayout.addView(view);
	}

	public void setActionListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	private final class ItemClickListener implements View.OnClickListener {
		private final int actionId;

		ItemClickListener(int actionId) {
			this.actionId = actionId;
		}

		@Override
		public void onClick(View v) {
			// The popup closes before the listener runs; without a listener, a click only closes
			// the popup.
			window.dismiss();
			if (listener != null) {
				listener.onAction(actionId);
			}
		}
	}
}

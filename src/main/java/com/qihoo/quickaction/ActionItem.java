/*
 * An immutable value holder whose package-private getters let only the quickaction package, such
 * as ActionMenu building item views, read it.
 */
package com.qihoo.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionMenu: the id handed to the listener, its title and icon.
 */
public class ActionItem {
	private final int actionId;
	private final String title;
	private final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	int getActionId() {
		return actionId;
	}

	String getTitle() {
		return title;
	}

	Drawable getIcon() {
		return icon;
	}
}

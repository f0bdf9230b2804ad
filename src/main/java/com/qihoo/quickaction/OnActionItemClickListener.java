/*
 * Set through ActionMenu.setActionListener and called after the popup has closed.
 */
package com.qihoo.quickaction;

/**
 * Receives the id of the ActionMenu item that was clicked.
 */
public interface OnActionItemClickListener {
	void onAction(int id);
}

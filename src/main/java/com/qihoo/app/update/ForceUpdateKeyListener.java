/*
 * Key handler for the force-update dialog. Back closes the helper's activity but still lets the
 * dialog handle the key, while search is consumed so it does nothing.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ForceUpdateKeyListener implements DialogInterface.OnKeyListener {
	final UpdateHelper helper;

	ForceUpdateKeyListener(final UpdateHelper helper) {
		this.helper = helper;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, final int keyCode,
			KeyEvent event) {
		boolean block = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			helper.activity.finish();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			block = true;
		}
		
		return block;
	}

}

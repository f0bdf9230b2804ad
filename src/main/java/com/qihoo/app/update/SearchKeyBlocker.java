/*
 * Shared key handler that consumes the search key and passes every other key on to the dialog.
 */
package com.qihoo.app.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlocker implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}

}

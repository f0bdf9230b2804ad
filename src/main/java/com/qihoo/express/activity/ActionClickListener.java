/*
 * Click handler on the message list that shows the activity's add-action menu, passing it the
 * clicked view.
 */
package com.qihoo.express.activity;

import android.view.View;

final class ActionClickListener implements android.view.View.OnClickListener {

	final MessageListActivity activity;

	ActionClickListener(MessageListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.addActionMenu.show(view);
	}

}

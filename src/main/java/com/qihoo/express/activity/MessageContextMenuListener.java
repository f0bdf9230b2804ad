/*
 * Builds the long-press menu for a row of the message list and stores that row's message in the
 * activity's selectedMessage, where the menu item handlers read it.
 */
package com.qihoo.express.activity;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.express.R;

final class MessageContextMenuListener implements View.OnCreateContextMenuListener {

	final MessageListActivity activity;

	MessageContextMenuListener(MessageListActivity activity) {
		this.activity = activity;
	}

	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The list position is shifted down by one before indexing the adapter items, so list
		// position 3 reads item 2.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
		activity.selectedMessage = activity.adapter.getItems().get(position);
		if (activity.selectedMessage != null) {
			// Full menu only when the msg type is not 1 or the local status is 3. Otherwise only
			// delete is offered.
			if (activity.selectedMessage.getMsgType() != 1
					|| activity.selectedMessage.getLocalStatus() == 3) {
				// The order values 1 to 4 fix the display order: SMS, email, copy, then delete;
				// delete keeps order 4 in both branches.
				menu.add(0, MessageListActivity.MENU_SMS_ID, 1, R.string.choose_send_type_sms);
				menu.add(0, MessageListActivity.MENU_EMAIL_ID, 2, R.string.choose_send_type_email);
				menu.add(0, MessageListActivity.MENU_COPY_ID, 3, R.string.copy);
				menu.add(0, MessageListActivity.MENU_DELETE_ID, 4, R.string.menu_del);
			} else {
				menu.add(0, MessageListActivity.MENU_DELETE_ID, 4, R.string.menu_del);
			}
		}
	}

}

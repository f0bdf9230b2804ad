/*
 * Leaves the guide: opens MessageListActivity and then finishes GuideActivity, so pressing back
 * from the message list does not return to the guide.
 */
package com.qihoo.express.activity;

import android.content.Intent;
import android.view.View;

/**
 * 开始使用
 */
final class GuideStartListener implements View.OnClickListener {

	final GuideActivity activity;

	GuideStartListener(GuideActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(activity, MessageListActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}

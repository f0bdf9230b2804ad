/*
 * Click listener that closes the feedback screen by finishing the FeedBackActivity passed at
 * construction.
 */
package com.qihoo.express.activity;

import android.view.View;

/**
 * 意见反馈
 */
final class FeedBackCloseListener implements View.OnClickListener {

	final FeedBackActivity activity;

	FeedBackCloseListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.finish();
	}

}

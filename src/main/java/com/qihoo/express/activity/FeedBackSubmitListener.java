/*
 * Submits the feedback form: reads the trimmed contact and content fields from FeedBackActivity
 * and starts a FeedbackTask with them.
 */
package com.qihoo.express.activity;

import android.view.View;
import android.widget.Toast;

import com.qihoo.express.R;

/**
 * 提交意见反馈
 */
final class FeedBackSubmitListener implements View.OnClickListener {

	final FeedBackActivity activity;

	FeedBackSubmitListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		String contact = activity.contactEdit.getText().toString().trim();
		String content = activity.contentEdit.getText().toString().trim();
		// Only the content is required; empty or whitespace-only content shows a hint toast, while
		// an empty contact is still sent.
		if (content.equals("")) {
			Toast.makeText(activity, R.string.feedback_tip_nocontent,
					Toast.LENGTH_SHORT).show();
		} else {
			new FeedbackTask(activity, contact, content).execute("");
		}
	}

}

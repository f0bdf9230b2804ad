/*
 * Animation listener for the message list's tips layout that sets the layout to GONE once the
 * animation ends, so it no longer takes space; start and repeat events are ignored.
 */
package com.qihoo.express.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideAfterFadeListener implements Animation.AnimationListener {

	final MessageListActivity activity;

	HideAfterFadeListener(MessageListActivity activity) {
		this.activity = activity;
	}

	public final void onAnimationEnd(Animation animation) {
		activity.tipsLayout.setVisibility(View.GONE);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}

}

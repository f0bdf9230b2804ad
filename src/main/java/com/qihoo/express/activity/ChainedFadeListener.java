/*
 * Chains two animations on the message list's tips layout. The layout is made visible when the
 * first animation starts, and when that animation ends the second, stored animation is started on
 * the same layout.
 */
package com.qihoo.express.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class ChainedFadeListener implements Animation.AnimationListener {

	final MessageListActivity activity;
	private final AlphaAnimation animation;

	ChainedFadeListener(MessageListActivity activity, AlphaAnimation anim) {
		this.activity = activity;
		animation = anim;
	}

	public final void onAnimationEnd(Animation anim) {
		activity.tipsLayout.startAnimation(animation);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
		activity.tipsLayout.setVisibility(View.VISIBLE);
	}

}

/*
 * Click listener that opens one message's full image by posting an OpenImageRunnable to the
 * activity's handler rather than starting the activity within the click itself.
 */
package com.qihoo.express.activity;

import android.view.View;

import com.qihoo.express.model.ExpressInfo;

/**
 * 打开大图触摸点击监听器 
 */
final class OpenImageClickListener implements View.OnClickListener {

	final MessageListActivity activity;

	private final ExpressInfo message;

	OpenImageClickListener(MessageListActivity activity, ExpressInfo msg) {
		this.activity = activity;
		message = msg;
	}

	/**
	 * 点击监听
	 */
	public final void onClick(View v) {
		activity.handler.postDelayed(new OpenImageRunnable(this, message),
				20); // 延迟 20 毫秒后打开大图
	}

}

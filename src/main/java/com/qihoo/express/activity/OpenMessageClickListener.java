package com.qihoo.express.activity;

import android.view.View;

import com.qihoo.express.model.ExpressInfo;

/**
 * 打开询盘点击监听器
 */
final class OpenMessageClickListener implements View.OnClickListener {

	final MessageListActivity activity;
	
	private final ExpressInfo message;

	OpenMessageClickListener(MessageListActivity activity, ExpressInfo msg) {
		this.activity = activity;
		message = msg;
	}

	/**
	 * What happens next depends on the message's local status, in OpenMessageRunnable.
	 */
	public final void onClick(View v) {
		// 延迟 20 毫秒后处理点击
		activity.handler.postDelayed(new OpenMessageRunnable(this,message),
				20); 
	}
}

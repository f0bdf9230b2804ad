package com.qihoo.express.activity;

import android.content.Intent;

import com.qihoo.express.model.ExpressInfo;

/**
 * 打开查看单条询盘
 */
final class OpenMessageRunnable implements Runnable {

	final OpenMessageClickListener owner;
	
	private final ExpressInfo message;

	OpenMessageRunnable(OpenMessageClickListener owner, ExpressInfo msg) {
		this.owner = owner;
		message = msg;
	}

	public final void run() {
		// Local status 1 does nothing. 3 opens the image, 5 retries the upload and refreshes the list,
		// and any other value is ignored.
		if (message.getLocalStatus() != 1) {
			if (message.getLocalStatus() == 3) {
				Intent intent = new Intent( owner.activity, BrowseImageActivity.class);
				intent.putExtra("message", message);
				owner.activity.startActivity(intent);
			} else if (message.getLocalStatus() == 5) {
				// 上传失败，已经缓存到数据库，进入重试发送逻辑
				MessageListActivity.startUpload(message);
				owner.activity.adapter.notifyDataSetChanged();
			}
		}
	}
}

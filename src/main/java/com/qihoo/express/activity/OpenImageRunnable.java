/*
 * Run by the handler after OpenImageClickListener's delay: launches BrowseImageActivity with the
 * message under the extra key "message", using the listener's activity as context.
 */
package com.qihoo.express.activity;

import android.content.Intent;

import com.qihoo.express.model.ExpressInfo;

final class OpenImageRunnable implements Runnable {

	final OpenImageClickListener owner;

	private final ExpressInfo message;

	OpenImageRunnable(OpenImageClickListener owner, ExpressInfo msg) {
		this.owner = owner;
		message = msg;
	}

	public final void run() {
		Intent intent = new Intent(owner.activity, BrowseImageActivity.class);
		intent.putExtra("message", message);
		owner.activity.startActivity(intent);
	}

}

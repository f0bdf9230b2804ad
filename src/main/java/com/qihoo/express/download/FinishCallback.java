/*
 * A notification with no arguments, registered on the query and secondary pools through
 * TaskDispatcher.addCallback.
 */
package com.qihoo.express.download;

public abstract interface FinishCallback {
	public abstract void onFinished();
}

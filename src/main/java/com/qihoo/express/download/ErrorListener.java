/*
 * Called by a pool when a transfer fails, with the tag given when the transfer was submitted.
 */
package com.qihoo.express.download;

public interface ErrorListener {
	public abstract void onError(Object tag);
}

/*
 * Callback that receives one QueryTransaction per call.
 */
package com.qihoo.express.download;

public interface ItemListener {
	public abstract void onItem(
			QueryTransaction transaction);
}

/*
 * Receives each task that DownloadManager.notifyStatus broadcasts.
 */
package com.qihoo.express.download;

public interface StatusListener {
	public void onStatusChanged(TransferInfo info);
}

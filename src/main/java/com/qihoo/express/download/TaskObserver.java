/*
 * Receives a task each time its progress changes, from DownloadProgressListener or from
 * DownloadManager.
 */
package com.qihoo.express.download;

public abstract interface TaskObserver {
	public abstract void onTaskChanged(TransferInfo task);
}

/*
 * Progress listener registered on the query and secondary pools. For a TransferInfo tag with a
 * known total length, it copies lengths and status into the task, records the task in
 * DownloadManager's map and calls each TaskObserver on a snapshot. Unlike the completion listener,
 * it sends no status notification.
 */
package com.qihoo.express.download;

import java.util.Iterator;

final class DownloadProgressListener implements QueryProgressListener {
	@Override
	public final void onProgress(QueryDescription query, Object tag) {
		if (tag instanceof TransferInfo) {
			TransferInfo info = (TransferInfo) tag;
			if (query.totalLength > 0) {
				info.totalLen = query.totalLength;
				info.currentLen = query.currentLength;
				// Progress can report completion, so observers may see COMPLETED before the result
				// listener broadcasts it.
				info.status = query.completed ? TransferInfo.STATUS_COMPLETED : TransferInfo.STATUS_RUNNING;
				DownloadManager.recordTask(info);
				Iterator<TaskObserver> iterator = DownloadManager
						.copyTaskListeners().iterator();
				while (iterator.hasNext()) {
					iterator.next().onTaskChanged(info);
				}
			}
		}
	}

	DownloadProgressListener() {
	}
}

/*
 * Result listener that DownloadManager registers on the dispatcher. For a TransferInfo tag it
 * copies lengths, status and response body into the task; when the task completes it stamps the
 * finish time and broadcasts through DownloadManager.notifyStatus.
 */
package com.qihoo.express.download;

import com.qihoo.express.util.LogUtil;

final class DownloadCompletedListener implements ResultListener {
	@Override
	public final void onResult(String url, QueryDescription query, Object tag) {
		if (tag instanceof TransferInfo) {
			TransferInfo task = (TransferInfo) tag;
			// Results with no known total length (zero or less) leave the task untouched.
			if (query.totalLength > 0) {
				task.totalLen = query.totalLength;
				task.currentLen = query.currentLength;
				task.status = query.completed ? TransferInfo.STATUS_COMPLETED : TransferInfo.STATUS_RUNNING;
				task.responseBody = query.data;
				if (task.status == TransferInfo.STATUS_COMPLETED) {
					task.downloadFinish = System.currentTimeMillis();
					DownloadManager.notifyStatus(task);
					LogUtil.debug(DownloadManager.TAG,
							"DownlaodCompletedListener onDownloadCompleted");
				}
			}
		}
	}

	DownloadCompletedListener() {
	}
}

/*
 * Marks a TransferInfo tag as errored and broadcasts it through DownloadManager.notifyStatus; any
 * other tag is ignored.
 */
package com.qihoo.express.download;

import com.qihoo.express.util.LogUtil;

final class QueryErrorListener implements ErrorListener {
	@Override
	public final void onError(Object tag) {
		if (tag instanceof TransferInfo) {
			LogUtil.debug(DownloadManager.TAG, "onQueryError");
			TransferInfo info = (TransferInfo) tag;
			info.status = TransferInfo.STATUS_ERROR;
			DownloadManager.notifyStatus(info);
		}
	}

	QueryErrorListener() {
	}
}

/*
 * Handles the cancel button of the download screen. It stops the updater's download and removes
 * both download notifications. It clears UpdateHelper's downloading flag so a later check or
 * launch starts fresh, then closes the screen.
 */
package com.qihoo.app.update;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.qihoo.appupdate.AppUpdater;

final class CancelUpdateListener implements View.OnClickListener {
	
	final DownloadActivity activity;
	
	CancelUpdateListener(final DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.updater.cancelDownload();
		NotificationManager mgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancel(AppUpdater.NOTIFY_DOWNLOADING);
		mgr.cancel(AppUpdater.NOTIFY_DOWNLOADED);
		UpdateHelper.resetDownloading();
		activity.finish();
	}

}

/*
 * Shows the progress of an update download in the update_dialog layout and lets the user either
 * continue in the background or cancel. It registers with the shared AppUpdater as a progress
 * listener in onCreate, and unregisters in onDestroy or after a finish that was not a cancel.
 * Progress callbacks turn byte counts into a percent, remember it and post it to a
 * DownloadHandler. That handler sets the bar, or closes the screen, on the thread that created it.
 */
package com.qihoo.app.update;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.appupdate.AppUpdater;
import com.qihoo.appupdate.UpdateProgressListener;
import com.qihoo.express.R;

public class DownloadActivity extends Activity implements UpdateProgressListener {

	private static final String TAG = "DownloadActivity";
	private static final boolean DEBUG = false;

	static final int MSG_FINISH = 1;
	static final int MSG_PROGRESS = 2;

	ProgressBar progressBar;
	AppUpdater updater;
	/**
	 * Last reported percent, seeded from the "percent" intent extra (default 0); kept so a start
	 * callback without sizes can post it again.
	 */
	private int percent;
	private DownloadHandler handler;

	private void updateProgress(final int newPercent) {
		percent = newPercent;
		Message msg = new Message();
		msg.what = MSG_PROGRESS;
		msg.arg1 = newPercent;
		handler.sendMessage(msg);
	}

	@Override
	public final void onDownloadProgress(Context context, long dlsize, long totalsize) {
		// The division is done in long so large byte counts cannot overflow; e.g. 512 of 2048
		// bytes gives 51200 / 2048 = 25. An unknown total (0 or less) reports 0.
		updateProgress(totalsize > 0 ? (int) (100 * dlsize / totalsize) : 0);
	}

	@Override
	public final void onDownloadFinished(Context context, boolean success, int reason) {
		// A cancelled download leaves the screen open and the listener registered. Any other outcome,
		// success or not, closes the screen.
		if (reason != AppUpdater.REASON_CANCELED) {
			handler.sendEmptyMessage(MSG_FINISH);
			updater.removeProgressListener(this);
		}
	}

	@Override
	public final void onDownloadStarted(Context context, long addsize, long totalsize) {
		int newPercent = percent;
		// Without both sizes the previous percent is posted again unchanged.
		if (totalsize > 0 && addsize > 0) {
			newPercent = (int) (100 * addsize / totalsize);
		}
		updateProgress(newPercent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);

		percent = getIntent().getIntExtra("percent", 0);
		// Created here on the main thread, so posted progress is applied there.
		handler = new DownloadHandler(this);
		updater = AppUpdater.getInstance(getApplicationContext());

		String message = getString(R.string.update_download_message, getString(R.string.app_name));

		((TextView) findViewById(R.id.title)).setText(R.string.update_title_download);
		((TextView) findViewById(R.id.message)).setText(message);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setMax(100);
		progressBar.setProgress(percent);
		progressBar.setVisibility(View.VISIBLE);

		Button okButton = (Button) findViewById(R.id.ok);
		okButton.setVisibility(View.VISIBLE);
		okButton.setText(R.string.update_download_continue);
		okButton.setOnClickListener(new FinishActivityListener(this));

		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText(R.string.update_download_cancel);
		cancelButton.setOnClickListener(new CancelUpdateListener(this));

		updater.addProgressListener(this);
	}

	@Override
	protected void onDestroy() {
		// Closed while the download still runs (continue, back): the listener goes with the screen.
		updater.removeProgressListener(this);
		super.onDestroy();
	}
}

/*
 * Runs update checks against the shared AppUpdater and turns the outcomes into dialogs on the
 * given activity. The static entry points check (automatic, at most once per scheduled interval)
 * and launchUpdate (a user request) each build a fresh helper, and startChecking hands that helper
 * to the updater as the check callback. The callbacks post message codes to messageHandler rather
 * than touching views, and the dialogs' listeners carry the user's choice onward. The static flags
 * checking and downloading are shared by every helper, so there is one check and one download at a
 * time.
 */
package com.qihoo.app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.qihoo.appupdate.AppUpdater;
import com.qihoo.appupdate.UpdateCheckListener;
import com.qihoo.appupdate.UpdateStateListener;
import com.qihoo.express.R;

public final class UpdateHelper implements UpdateCheckListener, UpdateStateListener {
	
	private static final String TAG = "UpdateHelper";
	private static final boolean DEBUG = false;
	private static final boolean VERBOSE = false;
	
	static final int MSG_CHECK_FAILED = 1;
	static final int MSG_CHECK_COMPLETE = 2;
	
	static final int MSG_UPDATE_AVAILABLE = 3;
	static final int MSG_NO_UPDATE = 4;
	
	/**
	 * Set by startChecking. Cleared when a check fails or finds nothing, when a result dialog
	 * closes, or when the activity is gone or finishing as a dialog is due, so that a later check
	 * can start.
	 */
	static boolean checking = false;
	/**
	 * Set by onDownloadBegin and cleared by onDownloadEnd or resetDownloading.
	 */
	private static boolean downloading = false;
	
	Activity activity;
	private Context context;
	/**
	 * Receives the MSG_* codes posted by the updater callbacks below.
	 */
	private UpdateMessageHandler messageHandler = new UpdateMessageHandler(this);
	static DialogInterface.OnKeyListener searchKeyBlocker = new SearchKeyBlocker();
	AppUpdater updater;
	private Dialog progressDialog;
	/**
	 * True only for launchUpdate. It shows the checking dialog and reports failure or no update to
	 * the user; automatic checks stay silent in those cases.
	 */
	private boolean userInitiated;
	UpdateConfig config;

	
	private UpdateHelper(Activity activity) {
		this.activity = activity;
		this.context = this.activity;
		this.updater = AppUpdater.getInstance(this.activity);
		this.config = new UpdateConfig(activity);
	}
	
	public static void resetDownloading(){
		downloading = false;
	}
	
	public static void check(Activity activity) {
		UpdateHelper helper = new UpdateHelper(activity);
		// Short-circuit order: with no network the config is never read and nothing is scheduled.
		// The next check time is saved before checking, so even a failed check waits a full
		// interval.
		if (!downloading && helper.isNetworkAvailable() && helper.config.shouldCheck()) {
			helper.config.scheduleNextCheck();
			helper.userInitiated = false;
			helper.startChecking();
		}
	}
	
	/**
	 * Offers only an update-now button. Back finishes the activity, and the dismiss listener
	 * clears checking.
	 */
	void showForceUpdateDialog(final String version) {
		if (this.activity == null || this.activity.isFinishing()) {
			checking = false;
		} else {
			String message = activity.getString(R.string.update_msg_force_update, version);			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.update_title_update_tip)
				.setMessage(message)
				.setPositiveButton(R.string.update_update_now, new ForceUpdateNowListener(this));
					
			AlertDialog dialog = builder.create();
			dialog.setOwnerActivity(this.activity);
			dialog.setOnDismissListener(new ForceUpdateDismissListener(this));
			dialog.setOnKeyListener(new ForceUpdateKeyListener(this));
			dialog.show();
		}
	}

	void showNormalUpdateDialog(String version, String changeInfo) {
		if (this.activity == null || this.activity.isFinishing()) {
			checking = false;
		} else {
			String message = activity.getString(R.string.update_msg_normal_update, version);
			String message2 = activity.getString(R.string.update_msg_normal_update_title, version);
			
			// The text reads: the update message, a blank line, the change-info heading, then
			// changeInfo on its own line.
			StringBuilder sb = new StringBuilder();
			sb.append(message);
			sb.append("\n\n");
			sb.append(message2);
			sb.append("\n");
			sb.append(changeInfo);
			sb.append("\n");

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.update_title_update_tip)
				.setMessage(sb.toString())
				.setPositiveButton(R.string.update_update_now, new NormalUpdateNowListener(this))
				.setNegativeButton(R.string.update_update_skip, new SkipUpdateListener(this));

			AlertDialog dialog = builder.create();
			dialog.setOnKeyListener(searchKeyBlocker);
			dialog.setOwnerActivity(this.activity);
			dialog.setOnDismissListener(new NormalUpdateDismissListener(this));
			dialog.show();
		}
	}

	public static void launchUpdate(Activity activity) {
		UpdateHelper helper = new UpdateHelper(activity);
		// A running download reopens its progress screen instead of checking again.
		if (downloading) {
			Intent intent = new Intent(helper.context, DownloadActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			helper.context.startActivity(intent);
		} else {
			boolean networkAvail = helper.isNetworkAvailable();
			if (!networkAvail) {
				AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
				builder.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.update_title_tip)
					.setMessage(helper.activity.getText(R.string.update_msg_no_network_availabel))
					.setPositiveButton(R.string.update_ok, new NoNetworkOkListener(helper));
					
				Dialog dialog = builder.create();
				dialog.setOnKeyListener(searchKeyBlocker);
				dialog.setOwnerActivity(helper.activity);
				dialog.show();
			} else {
				// A user request ignores shouldCheck but still pushes back the next automatic
				// check.
				helper.config.scheduleNextCheck();
				helper.userInitiated = true;
				helper.startChecking();
			}
		}
	}
	
	/**
	 * Any failure while reading the connectivity state counts as no network.
	 */
	private boolean isNetworkAvailable() {
		boolean available = false;
		try {
			NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
			available = false;
		} catch (Exception e) {
			// treated as no network
		}
		return available;
	}
	
	private void showCheckingDialog() {
		ProgressDialog dialog = new ProgressDialog(activity);
		// Cancelable, and kept in progressDialog so the result callbacks can close it.
		dialog.setCancelable(true);
		dialog.setMessage(activity.getString(R.string.update_msg_checking_updates));
		dialog.setOwnerActivity(activity);
		dialog.setOnKeyListener(searchKeyBlocker);
		dialog.show();
		progressDialog = dialog;
	}
	
	final void dismissCheckingDialog() {
		// Null when the check was automatic, since no checking dialog was shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	final void startChecking() {
		// Skipped while another check is in flight, from this helper or any other.
		if (!checking) {
			checking = true;
			if (userInitiated) {
				showCheckingDialog();
			}
			this.updater.checkUpdate(this);
		}
	}
	
	void downloadOrInstall() {
		// Downloads first when nothing is downloaded yet; otherwise installs, with this helper as
		// the state listener.
		if (!updater.isDownloaded()) {
			updater.startDownload();
		} else {
			updater.install(this);
		}
	}
	
	/**
	 * 网络检查失败弹窗
	 */
	void showCheckFailedDialog() {
		// The checking dialog is closed before the result is shown.
		dismissCheckingDialog();
		if (activity == null || activity.isFinishing()) {
			checking = false;
		} else {
			
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setTitle(R.string.update_title_checking_failure);
			dialog.setMessage(activity.getText(R.string.update_msg_network_busy));
			dialog.setOwnerActivity(activity);
			dialog.setButton(activity.getText(R.string.update_retry), new RetryCheckListener(this));
			dialog.setButton2(activity.getText(R.string.update_cancel), new CancelCheckListener(this));
			dialog.setOnKeyListener(searchKeyBlocker);
			dialog.show();

		}
	}
	
	void showNoUpdateDialog() {
		dismissCheckingDialog();
		if (activity == null || activity.isFinishing()) {
			checking = false;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.update_title_update_tip)
				.setMessage(activity.getText(R.string.update_msg_no_updates))
				.setPositiveButton(R.string.update_ok, new NoUpdateOkListener(this));
			
			AlertDialog dialog = builder.create();
			dialog.setOwnerActivity(this.activity);
			dialog.setOnKeyListener(searchKeyBlocker);
			dialog.show();
		}
	}
	
	@Override
	public final void onUpdateAvailable(int versionCode, String version, String changeInfo, int minVersion) {
		dismissCheckingDialog();
		UpdateInfo updateInfo = new UpdateInfo();
		
		updateInfo.versionName = version;
		updateInfo.changeLog = changeInfo;
		
		Message msg = new Message();
		msg.obj = updateInfo;
		// The installed versionCode is read to compare with minVersion; if the package cannot be
		// found it is taken as 1.
		PackageManager mgr = context.getPackageManager();
		int currVersionCode;
		try {
			PackageInfo info = mgr.getPackageInfo(context.getPackageName(), 0);
			currVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			currVersionCode = 1;
		}
		
		// e.g. installed 5, minVersion 3 and not forced: MSG_UPDATE_AVAILABLE is posted. Installed
		// 5 with minVersion 7, or force set earlier: MSG_NO_UPDATE is posted and the force flag is
		// saved, so shouldCheck stays true until onNoUpdate clears it.
		if (currVersionCode >= minVersion && !config.isForce()) {
			msg.what = MSG_UPDATE_AVAILABLE;			
			messageHandler.sendMessage(msg);
		} else {
			msg.what = MSG_NO_UPDATE;
			messageHandler.sendMessage(msg);
			config.setForce(true);
		}
	}

	@Override
	public final void onCheckFailed() {
		// Clears checking before posting; automatic checks report nothing.
		checking = false;
		if (userInitiated) {
			messageHandler.sendEmptyMessage(MSG_CHECK_FAILED);
		}
	}

	@Override
	public final void onNoUpdate() {
		checking = false;
		if (userInitiated) {
			messageHandler.sendEmptyMessage(MSG_CHECK_COMPLETE);
		}
		// A check that finds no update ends any forced state.
		config.setForce(false);
	}

	@Override
	public final void onDownloadBegin() {
		// Reported by the updater. launchUpdate reads it to reopen the progress screen, and check
		// skips while it is set.
		downloading = true;
	}
	
	@Override
	public final void onDownloadEnd() {
		downloading = false;
	}

}

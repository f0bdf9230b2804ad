/*
 * Runs the self-update on two worker threads: checkUpdate starts CheckRunnable, which calls
 * runCheck, and startDownload starts DownloadRunnable, which calls runDownload. runCheck stores
 * the newer UpdateInfo in the shared volatile info field. packageFile, isDownloaded, runDownload
 * and install all depend on that field, so a check that finds an update must come before any
 * download. The download writes to a .part file, hashes it as the bytes arrive and renames it into
 * place only when it passes. Progress listeners and the state listener hear of each step on the
 * downloading thread.
 */
package com.qihoo.appupdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.app.update.DownloadActivity;
import com.qihoo.app.update.UpdateFailedActivity;
import com.qihoo.express.R;

/**
 * Checks the update host for a package newer than the installed one, downloads it into the app's
 * files (notification 1 while downloading, 3 once downloaded) and opens it with the package
 * installer. A failed download shows UpdateFailedActivity.
 */
public final class AppUpdater {

    /**
     * Reason codes passed to onDownloadFinished: NONE on success, CANCELED when cancelDownload
     * stopped the transfer, and FAILED for every other outcome, including a hash mismatch or a
     * failed rename.
     */
    public static final int REASON_NONE = 0;
    public static final int REASON_FAILED = 1;
    public static final int REASON_CANCELED = 2;

    public static final int NOTIFY_DOWNLOADING = 1;
    public static final int NOTIFY_DOWNLOADED = 3;

    private static AppUpdater instance;

    private final Context context;
    private final List<UpdateProgressListener> progressListeners = new CopyOnWriteArrayList<UpdateProgressListener>();
    /**
     * Set by checkUpdate or install and read by runDownload. It may be null, which runDownload
     * checks before each call.
     */
    private UpdateCheckListener listener;
    /**
     * Written on the checking thread and read on the downloading and caller threads, hence
     * volatile.
     */
    private volatile UpdateInfo info;
    /**
     * Polled before each read of the download loop, so a cancel takes effect only after the read
     * in progress returns.
     */
    private volatile boolean canceled;

    private AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * One updater for the application object it is asked with.
     */
    public static synchronized AppUpdater getInstance(Context context) {
        // Compares application contexts by identity. A different application context replaces the
        // updater instead of reusing it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppUpdater(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Asks the update host on another thread; the listener is told the outcome there, and later of
     * the download of the update it found.
     */
    public void checkUpdate(UpdateStateListener listener) {
        this.listener = listener;
        // Returns at once; the listener hears the result on the new thread, not on the caller's.
        new Thread(new CheckRunnable(this, listener)).start();
    }

    final void runCheck(UpdateStateListener listener) {
        UpdateInfo found = new UpdateChecker().checkUpdate(context.getPackageName());
        int installed = 0;
        try {
            // If the package lookup fails, installed stays 0, so any version the host reports, for
            // example 5, counts as newer.
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null answer counts as a failed check. An equal or lower version, for example host 12
        // against installed 12, reports no update.
        if (found == null) {
            listener.onCheckFailed();
        } else if (found.versionCode > installed) {
            // Stored before the listener is told, so a download started from inside the callback
            // already sees it.
            info = found;
            listener.onUpdateAvailable(found.versionCode, found.versionName, found.description, found.minVersionCode);
        } else {
            listener.onNoUpdate();
        }
    }

    private File packageFile() {
        // Named after the version code, for example 42.apk, so a package of another version is
        // never taken for this one.
        return new File(context.getFilesDir(), info.versionCode + ".apk");
    }

    public boolean isDownloaded() {
        // True whenever this version's verified package is in the files directory, including one
        // left by an earlier run.
        return info != null && packageFile().exists();
    }

    public void startDownload() {
        // Reset before the thread starts, so an earlier cancel does not stop this download at
        // once.
        canceled = false;
        new Thread(new DownloadRunnable(this)).start();
    }

    public void cancelDownload() {
        // Only sets the flag. A cancel that arrives before the connection opens still lets the
        // connection be made, then stops before the first read.
        canceled = true;
    }

    public void addProgressListener(UpdateProgressListener l) {
        progressListeners.add(l);
    }

    public void removeProgressListener(UpdateProgressListener l) {
        progressListeners.remove(l);
    }

    /**
     * The package is kept only when the bytes match the md5 the host gave (when it gave one).
     */
    final void runDownload() {
        // Local copy of the URL and md5. The package file name is also fixed here, before the
        // transfer starts.
        UpdateInfo update = info;
        File file = packageFile();
        // Bytes land in 42.apk.part and only a verified download is renamed to 42.apk, so
        // isDownloaded never sees a partial file.
        File part = new File(file.getPath() + ".part");
        if (listener != null) {
            listener.onDownloadBegin();
        }
        boolean success = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(update.url).openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            // -1 when the server sends no length; the percent then stays 0 for the whole transfer.
            long total = conn.getContentLength();
            long done = 0;
            // Starts at -1 so that the first chunk always posts a notification.
            int percent = -1;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Start is reported with 0 bytes already present, because every download begins from
            // scratch.
            for (UpdateProgressListener l : progressListeners) {
                l.onDownloadStarted(context, 0, total);
            }
            try {
                byte[] buf = new byte[8192];
                int n;
                while (!canceled && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    md5.update(buf, 0, n);
                    done += n;
                    for (UpdateProgressListener l : progressListeners) {
                        l.onDownloadProgress(context, done, total);
                    }
                    // For example, 500000 of 2000000 bytes gives 25. Posting only on a change
                    // limits the notification updates to about 101.
                    int newPercent = total > 0 ? (int) (100 * done / total) : 0;
                    // The cancel check skips a post that would bring the notification back after a
                    // cancel that arrived during the read.
                    if (newPercent != percent && !canceled) {
                        percent = newPercent;
                        notifyDownloading(percent);
                    }
                }
            } finally {
                // Runs on both the normal path and the exception path; an exception raised here
                // still reaches the outer catch.
                out.close();
                in.close();
                conn.disconnect();
            }
            // BigInteger with sign 1 treats the digest as unsigned, and %032x keeps leading zeros,
            // so the result is always the 32-digit hex form compared below.
            String hex = String.format("%032x", new BigInteger(1, md5.digest()));
            // A canceled transfer never succeeds, even when complete. An empty md5 from the host
            // skips the comparison, and the rename must succeed as well.
            success = !canceled && (TextUtils.isEmpty(update.md5) || update.md5.equalsIgnoreCase(hex))
                    && part.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a successful rename the .part file no longer exists; otherwise this discards the
        // partial data.
        part.delete();
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the progress notification whatever the outcome.
        mgr.cancel(NOTIFY_DOWNLOADING);
        // A cancel takes precedence over a failure: an exception after cancelDownload still
        // reports REASON_CANCELED.
        int reason = success ? REASON_NONE : (canceled ? REASON_CANCELED : REASON_FAILED);
        for (UpdateProgressListener l : progressListeners) {
            l.onDownloadFinished(context, success, reason);
        }
        if (listener != null) {
            listener.onDownloadEnd();
        }
        if (success) {
            // Readable by the package installer, which runs as another user.
            file.setReadable(true, false);
            // Tapping this notification reopens the installer on the same file after the immediate
            // install screen is closed.
            Notification done = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.update_update_now))
                    .setContentIntent(PendingIntent.getActivity(context, 0, installIntent(), 0))
                    .setAutoCancel(true)
                    .build();
            mgr.notify(NOTIFY_DOWNLOADED, done);
            // install stores the same listener again, so it stays in place for later downloads.
            install(listener);
        } else if (reason == REASON_FAILED) {
            Intent failed = new Intent(context, UpdateFailedActivity.class);
            failed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(failed);
        }
    }

    private void notifyDownloading(int percent) {
        // The tap target, DownloadActivity, receives the current value in the "percent" extra.
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("percent", percent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes the percent extra of the single PendingIntent (request
        // code 0) on each post. setOngoing keeps the notification from being swiped away during
        // the transfer.
        Notification n = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.update_title_download))
                .setContentText(percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_DOWNLOADING, n);
    }

    private Intent installIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri pointing at the verified package, typed as an Android package archive so the
        // installer handles it.
        intent.setDataAndType(Uri.fromFile(packageFile()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the downloaded package with the installer; the listener is told of later downloads.
     */
    public void install(UpdateCheckListener listener) {
        this.listener = listener;
        // Needs a completed download: the intent names info's package file whether or not that
        // file exists.
        context.startActivity(installIntent());
    }
}

/*
 * AppUpdater calls onDownloadStarted once and onDownloadProgress after every chunk of up to 8192
 * bytes. onDownloadFinished is called exactly once, even when the connection failed before
 * onDownloadStarted. totalsize is -1 when the length is unknown.
 */
package com.qihoo.appupdate;

import android.content.Context;

/**
 * Told the progress of the package download on the downloading thread. addsize is what was there
 * before the download started; reason is one of AppUpdater's REASON_ values.
 */
public interface UpdateProgressListener {
    void onDownloadStarted(Context context, long addsize, long totalsize);

    void onDownloadProgress(Context context, long dlsize, long totalsize);

    void onDownloadFinished(Context context, boolean success, int reason);
}

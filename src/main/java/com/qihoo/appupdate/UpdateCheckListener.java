/*
 * AppUpdater calls both on the downloading thread: Begin before any network access, and End after
 * the notification cleanup.
 */
package com.qihoo.appupdate;

/**
 * Told when the download of the update's package begins and when it ends, however it ends.
 */
public interface UpdateCheckListener {
    void onDownloadBegin();

    void onDownloadEnd();
}

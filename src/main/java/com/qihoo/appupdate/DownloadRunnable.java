/*
 * Calls AppUpdater.runDownload on the thread that startDownload creates. It holds no state of its
 * own.
 */
package com.qihoo.appupdate;

final class DownloadRunnable implements Runnable {

    final AppUpdater updater;

    DownloadRunnable(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        updater.runDownload();
    }
}

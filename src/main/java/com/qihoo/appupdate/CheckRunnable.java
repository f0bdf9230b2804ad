/*
 * Carries the state listener onto the check thread and calls AppUpdater.runCheck there, so the
 * listener receives its outcome on that thread.
 */
package com.qihoo.appupdate;

final class CheckRunnable implements Runnable {

    final AppUpdater updater;
    private final UpdateStateListener listener;

    CheckRunnable(AppUpdater updater, UpdateStateListener listener) {
        this.updater = updater;
        this.listener = listener;
    }

    @Override
    public final void run() {
        updater.runCheck(listener);
    }
}

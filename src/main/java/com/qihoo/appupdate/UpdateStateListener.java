/*
 * Exactly one of the three outcome methods is called per check. minVersion is the host's
 * minVersionCode, passed on unchanged.
 */
package com.qihoo.appupdate;

/**
 * Told the outcome of AppUpdater.checkUpdate on the checking thread, and then of the download that
 * the found update starts.
 */
public interface UpdateStateListener extends UpdateCheckListener {
    void onUpdateAvailable(int versionCode, String version, String changeInfo, int minVersion);

    void onCheckFailed();

    void onNoUpdate();
}

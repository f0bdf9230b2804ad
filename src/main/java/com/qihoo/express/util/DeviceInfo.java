/*
 * Supplies the version name, read from MyApplication's instance, and a constant system type for
 * the feedback report.
 */
package com.qihoo.express.util;

import com.qihoo.express.MyApplication;

/**
 * Device facts sent with the feedback.
 */
public final class DeviceInfo {
    /**
     * The system type the feedback host files this app's reports under: 1 for Android.
     */
    private static final int SYS_ANDROID = 1;

    public static String getVersionName() {
        return MyApplication.getInstance().getVersionName();
    }

    public static int getSysType() {
        return SYS_ANDROID;
    }
}

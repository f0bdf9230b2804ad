/*
 * Answers questions about the current network through a ConnectivityManager fetched lazily from
 * the application and cached in a static field: whether a network is connected, whether it is a
 * mobile link with a system proxy, whether the mobile APN reports "cmwap", and which timeouts to
 * use. All checks read the active network at call time, so results follow the latest connectivity
 * state; a null active network makes every check false and selects the non-Wi-Fi timeouts.
 */
package com.qihoo.express.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.qihoo.express.MyApplication;

public final class NetworkUtils {

    /**
     * Filled on first use by getActiveNetworkInfo or getConnectivityManager and kept for the
     * process.
     */
    private static ConnectivityManager connectivityManager = null;

    public static boolean isOnline() {
        NetworkInfo netinfo = getActiveNetworkInfo();
        return netinfo != null && netinfo.isConnected();
    }

    /**
     * True only on a mobile network with a default proxy host set and a positive proxy port.
     */
    public static boolean isUsingProxy() {
        NetworkInfo netinfo = getActiveNetworkInfo();
        return netinfo != null && (netinfo.getType() == ConnectivityManager.TYPE_MOBILE)
                && Proxy.getDefaultHost() != null && Proxy.getDefaultPort() > 0;
    }

    public static boolean isCmwap() {
        NetworkInfo netinfo = getActiveNetworkInfo();
        String extraInfo = "";
        if (netinfo != null) {
            extraInfo = netinfo.getExtraInfo();
        }
        // Matches exactly "cmwap", case-sensitive; a null network or null extra info gives false.
        boolean isCmwap = (extraInfo != null && extraInfo != "" && extraInfo.equals("cmwap"));
        return isCmwap;
    }

    public static int getReadTimeout() {
        // 60 seconds on Wi-Fi, 180 seconds on any other or no network.
        return isWifi() ? 60000 : 180000;
    }

    public static int getConnectTimeout() {
        // 10 seconds on Wi-Fi, 60 seconds otherwise.
        return isWifi() ? 10000 : 60000;
    }

    private static ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    private static boolean hasActiveNetwork() {
        return getActiveNetworkInfo() != null;
    }

    private static boolean isWifi() {
        NetworkInfo netinfo = getActiveNetworkInfo();
        boolean active = netinfo != null && netinfo.getType() == ConnectivityManager.TYPE_WIFI;
        return active;
    }
}

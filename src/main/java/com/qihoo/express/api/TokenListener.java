/*
 * Called once per registration attempt, on every listener registered with DeviceRegistrar.
 */
package com.qihoo.express.api;

/**
 * Told the push token after each device registration: the token on success, null on failure.
 */
public interface TokenListener {
    void onTokenChanged(String token);
}

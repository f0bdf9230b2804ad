/*
 * A compile-time constant, so code guarded by it is dropped when it is false.
 */
package com.qihoo.appupdate;

/**
 * The updater's own switches: DEBUG turns on UpdateChecker's logging.
 */
public final class UpdateConfig {
    public static final boolean DEBUG = false;
}

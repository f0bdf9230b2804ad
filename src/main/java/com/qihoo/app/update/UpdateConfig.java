/*
 * Keeps the update schedule in the private "upgrade_config" preferences: a force flag and the time
 * from which the next check is allowed. UpdateHelper calls shouldCheck to decide whether an
 * automatic check runs, and calls scheduleNextCheck before starting one. While the force flag is
 * set, every call of shouldCheck returns true. Writes use commit, so they finish before the call
 * returns.
 */
package com.qihoo.app.update;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdateConfig {
	private static final String LOG_TAG = "UpdateConfig";
	
	private static final String PREFS_NAME = "upgrade_config";
	private static final String KEY_FORCE = "force";
	private static final String KEY_CHECK_TIME = "check";
	
	/**
	 * 86,400,000 ms; the product fits in an int before it is widened.
	 */
	private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;
	private static final long CHECK_INTERVAL_MILLIS = ONE_DAY_MILLIS;
	
	public static final int MODE_NORMAL = 1;
	public static final int MODE_SILENT = 2;
	public static final int MODE_FORCE = 3;
	public static final String PACKAGE_NAME = "com.qihoo.express";
	
	private Context context;
	
	public UpdateConfig(Context context) {
		this.context = context;
	}

	public final void setForce(boolean force) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_FORCE, force);
		editor.commit();
	}

	public final boolean isForce() {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_FORCE, false);
	}

	/**
	 * check whether need to check update
	 * @return	TRUE - need to check, FALSE- no need to check
	 */
	public final boolean shouldCheck() {
		boolean result = false;
		
		if (isForce()) {
			// 上次检测到需要强制升级，则无论距离上次检测时间有多久，都应该检测升级
			result = true;
		} else {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// No stored time reads as 0, so the first check on a fresh install always passes.
			long nextCheckTime = settings.getLong(KEY_CHECK_TIME, 0L);
			long currtTime = System.currentTimeMillis();
			result = (currtTime >= nextCheckTime);
		}
		return result;
	}

	public final void scheduleNextCheck() {
		// e.g. called at 1,000 ms, the next check is allowed from 86,401,000 ms.
		long nextTime = System.currentTimeMillis() + CHECK_INTERVAL_MILLIS;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(KEY_CHECK_TIME, nextTime);
		editor.commit();
	}
}

/*
 * Splash screen that registers or updates the device with DeviceRegistrar, then runs
 * SplashNavigateRunnable after a delay.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.qihoo.express.MyApplication;
import com.qihoo.express.R;
import com.qihoo.express.api.DeviceRegistrar;

public class SplashyActivity extends Activity {

	private int delayMillis = 1000;
	String token = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.splashy);
		
		token = MyApplication.getInstance().getToId();
		// A null to-id means none is stored yet: the device is registered and the splash waits
		// 3000 ms instead of 1000; otherwise only the device info is updated.
		if(token == null) {
			delayMillis = 3000;
			DeviceRegistrar.getInstance().registerDevice();
		}else {
			DeviceRegistrar.getInstance().updateDeviceInfo();
		}

		new Handler().postDelayed(new SplashNavigateRunnable(this), delayMillis);
	}
}

/*
 * Holds off device registration: the register button starts disabled, and a RegisterCheckRunnable
 * is posted to run after a delay. A RegisterResultCallback is added to the DeviceRegistrar
 * singleton. onDestroy removes that same callback and clears the handler queue, so neither the
 * delayed check nor any queued message outlives the screen.
 */
package com.qihoo.express.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.express.R;
import com.qihoo.express.api.DeviceRegistrar;
import com.qihoo.express.api.TokenListener;

public class RegisterDeviceActivity extends Activity {
	/**
	 * The delay is in milliseconds: 3000 gives three seconds before the check runs.
	 */
	private static final int DELAY_MILLIS = 3000;

	/**
	 * Message codes for RegisterHandler; the two values must stay distinct.
	 */
	private static final int MSG_FAILURE = 1;
	private static final int MSG_SUCCESS = 2;
	
	ProgressBar progressBar;
	TextView waitingTextView;

	LinearLayout waitingLayout = null;
	Button registerButton = null;
	
	Handler handler = new RegisterHandler(this);
	/**
	 * Kept in a field so onDestroy removes the very instance that onCreate added.
	 */
	TokenListener deviceListener = new RegisterResultCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_device);

		waitingLayout = (LinearLayout) findViewById(R.id.waitting_layout);
		this.registerButton = (Button) findViewById(R.id.register_device_button);
		this.registerButton.setEnabled(false);
		this.registerButton.setOnClickListener(new RegisterButtonClickListener(this));
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		waitingTextView = (TextView) findViewById(R.id.waitting_get_toid_info_view);

		//延时开始检查+注册
		handler.postDelayed(new RegisterCheckRunnable(this), DELAY_MILLIS);

		//增加监听器
		DeviceRegistrar.getInstance().addListener(deviceListener);
	}

	@Override
	protected void onDestroy() {
		DeviceRegistrar.getInstance().removeListener(deviceListener);
		// A screen left before the delayed check ran opens nothing after it.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	
	

}

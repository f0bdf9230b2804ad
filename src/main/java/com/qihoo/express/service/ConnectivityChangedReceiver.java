/*
 * Turns system connectivity broadcasts into START or STOP commands for the push service, so the
 * push connection follows the network state.
 */
package com.qihoo.express.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.express.MyApplication;
import com.qihoo.express.util.LogUtil;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a push token the service would stop itself on any command, so no command is
		// sent.
		if (MyApplication.getInstance().getPushToken() == null) {
			return;
		}
		String intentAction = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.endsWith(intentAction)) {
			NetworkInfo networkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// A missing network-info extra counts as disconnected.
			boolean hasConnectivity = networkInfo != null
					&& networkInfo.isConnected() ? true : false;
			LogUtil.debug(MQTTPushService.TAG,
					"Network connectivity changed: connected="
							+ hasConnectivity + ";intent:" + intent);

			Intent localIntent = new Intent(context, MQTTPushService.class);
			if (hasConnectivity) {
				localIntent.setAction(MQTTPushService.ACTION_START);
			} else {
				localIntent.setAction(MQTTPushService.ACTION_STOP);
			}
			// startService creates the service if it is not running and then delivers the command
			// to onStartCommand.
			context.startService(localIntent);
		}

	}
}

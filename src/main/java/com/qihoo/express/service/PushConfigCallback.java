/*
 * Completes a connect attempt. With a usable server config it builds the MQTT connection and marks
 * the service started. On any failure it marks the service stopped and schedules a back-off
 * reconnect if the network is up. It ends by clearing the connecting flag that fetchConfig set, or
 * clears it itself before an early return.
 */
package com.qihoo.express.service;

import android.text.TextUtils;

import com.qihoo.express.api.ResultCallbackAdapter;
import com.qihoo.express.api.ResultHolder;
import com.qihoo.express.model.PushConfig;

import org.eclipse.paho.client.mqttv3.MqttException;

final class PushConfigCallback extends ResultCallbackAdapter {

	final MQTTPushService service;

	PushConfigCallback(MQTTPushService service) {
		this.service = service;
	}

	@Override
	public final void onResult(ResultHolder holder) {
		// A null holder is handled like a failed config response.
		PushConfig config = holder == null ? null : (PushConfig) holder.getData();
		if (config != null && config.isSuccess()) {
			MQTTPushService.log(
					"get push config success:(ip:" + config.getIp()
							+ ",port:" + config.getPort() + ")", null);
			try {
				// Dont try to connect, when we have a null device id
				if (TextUtils.isEmpty(service.deviceId)) {
					service.connecting = false;
					return;
				}
				service.connection = new MqttConnection(service, config);
				service.setStarted(true);
			} catch (MqttException ex) {
				MQTTPushService.log(
						"MqttException: "
								+ (ex.getMessage() != null ? ex
										.getMessage() : ex.toString()),
						null);
				service.setStarted(false);
				// Without network no alarm is set; the connectivity receiver sends START when the
				// network returns.
				if (service.isNetworkConnected()) {
					service.scheduleReconnect(service.startTime);
				}
			}
		}else{
			MQTTPushService.log(
					"get push config error", null);
			service.setStarted(false);
			if (service.isNetworkConnected()) {
				service.scheduleReconnect(service.startTime);
			}
		}
		service.connecting = false;
	}
}

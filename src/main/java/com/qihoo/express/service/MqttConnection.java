/*
 * Opens one MQTT session to a broker described by a PushConfig. It subscribes to a per-device
 * notice topic and passes every arriving payload to the owning MQTTPushService. The constructor
 * runs the whole setup in a fixed order: it builds the options and credentials, creates the
 * client, and registers itself as the callback before connecting so early messages and losses
 * reach it. It then connects, subscribes, records the start time and schedules the service's
 * keep-alive. The publish helpers only send while the client reports connected, and they block
 * until delivery completes. On connection loss it clears the service's connection under the
 * service lock and asks the service to reconnect when the network is up.
 */
package com.qihoo.express.service;

import android.text.TextUtils;

import com.qihoo.express.model.PushConfig;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;

public final class MqttConnection implements MqttCallback {
	/**
	 * MQTT client对象和连接配置
	 */
	MqttClient mqttClient;
	IMqttClient client;
	MqttConnectOptions options;
	PushConfig config;
	final MQTTPushService service;
	// 标识是否是已连接
	boolean connected;

	public MqttConnection(MQTTPushService service, PushConfig c)
			throws MqttException {
		this.service = service;
		mqttClient = null;
		this.connected = false;
		MQTTPushService.log(" MQTTConnection Connecting...");
		config = c;

		// The topic and the client id both end in the service's deviceId. For example, a prefix
		// "a_" and device "123" give the client id "a_123".
		String topic = "/notice/android/" + service.deviceId;
		// 设置连接主机、客户端ID、其它参数等

		String host = c.getIp();
		String brokerUrl = "tcp://" + host + ":" + c.getPort();
		String id = c.getCidPrefix() + service.deviceId;

		options = new MqttConnectOptions();
		options.setCleanSession(MQTTPushService.sCleanSession);
		options.setKeepAliveInterval(MQTTPushService.sKeepAliveSeconds);
		// Credentials are set only when both user and password are non-empty. If either one is
		// missing, the connection is made without a user name.
		if (!TextUtils.isEmpty(c.getUser())
				&& !TextUtils.isEmpty(c.getPassword())) {
			options.setUserName(c.getUser());
			options.setPassword(c.getPassword().toCharArray());
		}
		// A null persistence argument makes Paho keep no persisted message state for this client.
		mqttClient = new MqttClient(brokerUrl, id, null);
		client = mqttClient;

		// 设置回调
		mqttClient.setCallback(this);
		// connect is synchronous and throws MqttException on failure, so the constructor aborts
		// and the caller gets no instance.
		mqttClient.connect(options);
		// 订阅通知topic
		if (mqttClient != null && mqttClient.isConnected()) {
			mqttClient.subscribe(new String[] { topic },
					new int[] { MQTTPushService.sConnectQos });
			MQTTPushService.log("subscribe : " + topic.toString());
		} else {
			MQTTPushService.log("Connection errorNo connection");
		}

		// isConnected() requires both this flag and the client's own state, so this flag alone
		// never decides connectivity.
		connected = true;
		MQTTPushService.log("Connection established to " + host + " on topic "
				+ topic);

		// save start time
		service.startTime = System.currentTimeMillis();
		// Schedule a heartbeat
		service.scheduleKeepAlive();

	}

	/**
	 * Publishes the current time to the keep-alive topic of the given
	 * connection.
	 * 
	 * @param mqtt
	 * 
	 * @throws MqttException
	 * 
	 */
	private static void keepAliveFor(MqttConnection mqtt) throws MqttException {

		// Sends the current millisecond timestamp as text to "/keepalive/" plus the device id.
		// Waiting for completion makes a failed publish surface as MqttException to the caller.
		MQTTPushService.log("Sending keep alive");
		// publish to a keep-alive topic
		String keepaliveTopic = "/keepalive/" + mqtt.service.deviceId;
		String time = String.valueOf(System.currentTimeMillis());
		if (mqtt.mqttClient != null && mqtt.mqttClient.isConnected()) {
			MqttTopic topic = mqtt.mqttClient.getTopic(keepaliveTopic);
			MqttMessage message = new MqttMessage(time.getBytes());
			message.setQos(MQTTPushService.sQos);
			message.setRetained(MQTTPushService.sRetained);
			topic.publish(message).waitForCompletion();

			MQTTPushService
					.log("Publishing at: " + System.currentTimeMillis()
							+ " to topic \"" + keepaliveTopic + "\" qos "
							+ MQTTPushService.sQos);
		} else {
			MQTTPushService.log("No connection to public to");
		}

	}

	/**
	 * Subscribes with the same QoS the constructor uses. When the client is absent or
	 * disconnected, it only logs.
	 */
	private void subscribe(String topicName) throws MqttException {
		if (mqttClient != null && mqttClient.isConnected()) {
			mqttClient.subscribe(new String[] { topicName },
					new int[] { MQTTPushService.sConnectQos });
			MQTTPushService.log("subscribe : " + topicName.toString());
		} else {
			MQTTPushService.log("Connection errorNo connection");
		}
	}

	/**
	 * Publish a messge to the server
	 * 
	 * @throws MqttException
	 */
	private void publish(String pubTopic, String payload) throws MqttException {
		// The payload is encoded with the platform default charset, and the call blocks until the
		// QoS flow finishes.
		if (mqttClient != null && mqttClient.isConnected()) {
			MqttTopic topic = mqttClient
					.getTopic(pubTopic);
			MqttMessage message = new MqttMessage(payload.getBytes());
			message.setQos(MQTTPushService.sQos);
			message.setRetained(MQTTPushService.sRetained);
			topic.publish(message).waitForCompletion();

			MQTTPushService
					.log("Publishing at: " + System.currentTimeMillis()
							+ " to topic \"" + pubTopic + "\" qos "
							+ MQTTPushService.sQos);
		} else {
			MQTTPushService.log("No connection to public to");
		}
	}

	/**
	 * Publishes the current time to the keep-alive topic.
	 */
	private void sendKeepAlive() throws MqttException {
		MQTTPushService.log("Sending keep alive");
		// publish to a keep-alive topic
		String keepaliveTopic = "/keepalive/" + service.deviceId;
		String time = String.valueOf(System.currentTimeMillis());
		if (mqttClient != null && mqttClient.isConnected()) {
			MqttTopic topic = mqttClient
					.getTopic(keepaliveTopic);
			MqttMessage message = new MqttMessage(time.getBytes());
			message.setQos(MQTTPushService.sQos);
			message.setRetained(MQTTPushService.sRetained);
			topic.publish(message).waitForCompletion();

			MQTTPushService
					.log("Publishing at: " + System.currentTimeMillis()
							+ " to topic \"" + keepaliveTopic + "\" qos "
							+ MQTTPushService.sQos);
		} else {
			MQTTPushService.log("No connection to public to");
		}
	}

	/**
	 * Returns whether we are currently connected
	 */
	private boolean isConnected() {
		// Any exception from the client's state check is logged and reported as not connected.
		try {
			if (mqttClient != null) {
				return connected && mqttClient.isConnected();
			}
		} catch (Exception e) {
			MQTTPushService.log("Exception:"
					+ (e.getMessage() != null ? e.getMessage() : " NULL"), e);
		}
		return false;

	}

	@Override
	public final void deliveryComplete(IMqttDeliveryToken token) {
		MQTTPushService.log("deliveryComplete ");

	}

	@Override
	public final void messageArrived(String topic, MqttMessage message) {
		// The payload is decoded with the platform default charset. handleMessage runs on the
		// client's callback thread before the message is logged.
		String messageBody = new String(message.getPayload());
		service.handleMessage(messageBody);
		MQTTPushService.log("Got message: " + messageBody + ";  Qos: "
				+ message.getQos());
	}

	@Override
	public final void connectionLost(Throwable cause) {
		MQTTPushService.log("Loss of connection:" + cause.getMessage());
		connected = false;
		// Reconnect handling is skipped while the service itself is connecting or disconnecting,
		// so a loss during a deliberate disconnect does not start a reconnect. The flags are read
		// before the lock is taken.
		if (!service.connecting && !service.disconnecting) {
			synchronized (service) {
				// stop keep alive
				service.cancelKeepAlive();
				// clean up old connection
				service.connection = null;
				// Without a network the connection stays null, and nothing here schedules a later
				// attempt.
				if (service.isNetworkConnected()) {
					service.reconnectIfNecessary();
				}
			}
		}
	}
}

package com.qihoo.express.service;

import android.text.TextUtils;

import b.b.a.a.a.i;
import b.b.a.a.a.j;
import b.b.a.a.a.n;
import com.qihoo.express.model.PushConfig;

public final class MqttConnection implements b.b.a.a.a.a_2 {
	/**
	 * MQTT client对象和连接配置
	 */
	b.b.a.a.a.b_2 connection;
	b.b.a.a.a.e client;
	b.b.a.a.a.d options;
	PushConfig config;
	final MQTTPushService service;
	// 标识是否是已连接
	boolean connected;

	public MqttConnection(MQTTPushService service, PushConfig c)
			throws i {
		this.service = service;
		connection = null;
		this.connected = false;
		MQTTPushService.log(" MQTTConnection Connecting...");
		config = c;

		String topic = "/notice/android/" + service.deviceId;
		// 设置连接主机、客户端ID、其它参数等

		String host = c.getIp();
		String brokerUrl = "tcp://" + host + ":" + c.getPort();
		String id = c.getCidPrefix() + service.deviceId;

		options = new b.b.a.a.a.d();
		options.a(MQTTPushService.sDisabled);
		options.a(MQTTPushService.sKeepAliveSeconds);
		if (!TextUtils.isEmpty(c.getUser())
				&& !TextUtils.isEmpty(c.getPassword())) {
			options.a(c.getUser());
			options.a(c.getPassword().toCharArray());
		}
		connection = new b.b.a.a.a.b_2(brokerUrl, id, null);
		client = connection;

		// 设置回调
		connection.a(this);
		connection.a(options);
		// 订阅通知topic
		if (connection != null && connection.a()) {
			connection.a(new String[] { topic },
					new int[] { MQTTPushService.sConnectQos });
			MQTTPushService.log("subscribe : " + topic.toString());
		} else {
			MQTTPushService.log("Connection errorNo connection");
		}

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
	 * @throws i
	 * 
	 */
	private static void keepAliveFor(MqttConnection mqtt) throws i {

		MQTTPushService.log("Sending keep alive");
		// publish to a keep-alive topic
		String keepaliveTopic = "/keepalive/" + mqtt.service.deviceId;
		String time = String.valueOf(System.currentTimeMillis());
		if (mqtt.connection != null && mqtt.connection.a()) {
			n topic = mqtt.connection.a(keepaliveTopic);
			j message = new j(time.getBytes());
			message.a(MQTTPushService.sQos);
			message.a(MQTTPushService.sRetained);
			topic.a(message).a();

			MQTTPushService
					.log("Publishing at: " + System.currentTimeMillis()
							+ " to topic \"" + keepaliveTopic + "\" qos "
							+ MQTTPushService.sQos);
		} else {
			MQTTPushService.log("No connection to public to");
		}

	}

	private void subscribe(String topicName) throws i {
		if (connection != null && connection.a()) {
			connection.a(new String[] { topicName },
					new int[] { MQTTPushService.sConnectQos });
			MQTTPushService.log("subscribe : " + topicName.toString());
		} else {
			MQTTPushService.log("Connection errorNo connection");
		}
	}

	/**
	 * Publish a messge to the server
	 * 
	 * @throws i
	 */
	private void publish(String pubTopic, String payload) throws i {
		if (connection != null && connection.a()) {
			n topic = connection
					.a(pubTopic);
			j message = new j(payload.getBytes());
			message.a(MQTTPushService.sQos);
			message.a(MQTTPushService.sRetained);
			topic.a(message).a();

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
	private void sendKeepAlive() throws i {
		MQTTPushService.log("Sending keep alive");
		// publish to a keep-alive topic
		String keepaliveTopic = "/keepalive/" + service.deviceId;
		String time = String.valueOf(System.currentTimeMillis());
		if (connection != null && connection.a()) {
			n topic = connection
					.a(keepaliveTopic);
			j message = new j(time.getBytes());
			message.a(MQTTPushService.sQos);
			message.a(MQTTPushService.sRetained);
			topic.a(message).a();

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
		try {
			if (connection != null) {
				return connected && connection.a();
			}
		} catch (Exception e) {
			MQTTPushService.log("Exception:"
					+ (e.getMessage() != null ? e.getMessage() : " NULL"), e);
		}
		return false;

	}

	@Override
	public final void a() {
		MQTTPushService.log("deliveryComplete ");

	}

	@Override
	public final void a(j message) {
		String messageBody = new String(message.a());
		service.handleMessage(messageBody);
		MQTTPushService.log("Got message: " + messageBody + ";  Qos: "
				+ message.c());
	}

	@Override
	public final void a(Throwable cause) {
		MQTTPushService.log("Loss of connection:" + cause.getMessage());
		connected = false;
		if (!service.connecting && !service.disconnecting) {
			synchronized (service) {
				// stop keep alive
				service.cancelKeepAlive();
				// clean up old connection
				service.connection = null;
				if (service.isNetworkConnected()) {
					service.reconnectIfNecessary();
				}
			}
		}
	}
}

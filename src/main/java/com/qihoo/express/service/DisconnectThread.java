/*
 * Runs the service's MQTT disconnect on its own thread, away from the caller.
 */
package com.qihoo.express.service;

final class DisconnectThread extends Thread {

	final MQTTPushService service;

	DisconnectThread(MQTTPushService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.disconnect();
	}

}

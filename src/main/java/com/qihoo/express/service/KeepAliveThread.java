/*
 * Publishes one keep-alive through the service on a new thread, off the main thread that delivers
 * service commands.
 */
package com.qihoo.express.service;

final class KeepAliveThread extends Thread {

	final MQTTPushService service;

	KeepAliveThread(MQTTPushService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.sendKeepAlive();
	}

}

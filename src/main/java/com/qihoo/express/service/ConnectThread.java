/*
 * Runs the service's config fetch, and with it the connection attempt, on a new thread.
 */
package com.qihoo.express.service;

final class ConnectThread extends Thread {

	final MQTTPushService service;

	ConnectThread(MQTTPushService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.fetchConfig();
	}

}

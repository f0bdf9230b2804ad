/*
 * Runs a fresh config fetch and connect for the service on a new thread.
 */
package com.qihoo.express.service;

final class ReconnectThread extends Thread {

	final MQTTPushService service;

	ReconnectThread(MQTTPushService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.fetchConfig();
	}

}

/*
 * Starts a replacement ConnectionThread for the service after waiting 10 s on its own monitor; an
 * interrupt during the wait skips the restart.
 */
package com.ralbezo.services;

class ReconnectThread extends Thread {
	final ContinueConnectionService service;

	ReconnectThread(ContinueConnectionService service) {
		this.service = service;

	}

	@Override
	public synchronized void run() {
		// Before trying to reconnect, wait for a while
		try {	
			this.wait(10000L);
			service.worker = null;
			service.worker = new ConnectionThread(service);
			service.worker.start();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			return;
		}
	}
}

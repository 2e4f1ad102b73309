/*
 * Runs the AdButton listener's click handling on its own background thread.
 */
package com.miteRix.ads;

class AdClickThread extends Thread {
	final AdButton rotator;

	AdClickThread(AdButton rotator) {
		super();
		this.rotator = rotator;
	}

	@Override
	public void run() {
		rotator.listener.handleClick();
	}
}

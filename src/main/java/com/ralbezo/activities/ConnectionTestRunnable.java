/*
 * Runs a connection test for the preferences screen: builds a default packet, reuses or fetches
 * the sender cached on the activity, and sends.
 */
package com.ralbezo.activities;

import com.ralbezo.net.Payload;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.RequestSender;

class ConnectionTestRunnable implements Runnable {
    private final RalbezoPreferencesActivity activity;
  
    ConnectionTestRunnable(RalbezoPreferencesActivity activity) {
    	this.activity = activity;
    }
    
	public void run() {
		final Payload packet = PacketFactory.createDefaultPacket();
		// Cleared before sending so that an earlier test's text is not shown again.
		activity.errorMessage = null;
		if (activity.connection == null) {
			// Obtains the sender on first use
			activity.connection = RequestSender.getInstance();
		}
		activity.connection.send(packet, activity, false, false);		
	}
}

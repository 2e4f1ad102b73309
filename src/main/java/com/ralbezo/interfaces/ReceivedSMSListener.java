/*
 * Callbacks for received SMS, for the end of processing and for per-sender errors; implementers
 * also expose a long id.
 */
package com.ralbezo.interfaces;

public interface ReceivedSMSListener {
	public void phoneSmsReceived(String address, String message);
	public void receivedMessageProcessDone(boolean tokenSet, int smsCount);
	public void receivedMessageError(String address, int smsRemaining);
	
	long getId();
}

/*
 * Callbacks for the outcome of an SMS check: received with a server response, not received, a
 * generic error, or the number is already associated.
 */
package com.ralbezo.interfaces;

import com.ralbezo.connection.ServerResponse;

public interface CheckSMSResultListener {
	public void smsReceivedCorrectly(ServerResponse response);
	public void smsNotReceived();
	public void genericErrorResponse(String errorMsg);
	public void numberAlreadyAssociated();
}

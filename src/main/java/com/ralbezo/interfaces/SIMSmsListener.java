package com.ralbezo.interfaces;

public interface SIMSmsListener {

	/**
	 * called when message is sent through PHONE
	 */
	public void smsSent();
	
	/**
	 * Counterpart of smsSent for a send through the phone that failed, carrying the error text.
	 */
	public void smsError(String errorMessage);
}

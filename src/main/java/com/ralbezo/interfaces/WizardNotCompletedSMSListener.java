/*
 * Single callback that receives a phone number and the text of an SMS.
 */
package com.ralbezo.interfaces;

public interface WizardNotCompletedSMSListener {
	public void realSMSReceived(String phone, String message);
}

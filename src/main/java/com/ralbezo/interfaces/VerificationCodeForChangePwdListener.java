/*
 * Outcomes of checking a password-change verification code: success, a limit reached with or
 * without email, or a generic error.
 */
package com.ralbezo.interfaces;

public interface VerificationCodeForChangePwdListener {

	public void codeOk();
	public void limitReachedForUserNoEmail();
	public void limitReachedForUserWithEmail(String message);
	public void genericError(String message);
}

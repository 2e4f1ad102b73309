package com.ralbezo.exception;

/**
 * Extends Exception directly rather than RalbezoException, so it carries no code and no message.
 */
public class ConfirmSmsCodeNotFoundException extends Exception {

	private static final long serialVersionUID = -1554159284768620681L;
	
}

package com.ralbezo.exceptions;

import com.ralbezo.error.RalbezoException;

public class InvalidPhoneNumberException extends RalbezoException {

	private static final long serialVersionUID = -1680746698993550188L;

	/**
	 * The text is kept as the RalbezoException message, so toString returns it and the code stays
	 * -1.
	 */
	public InvalidPhoneNumberException(String text) {
		super(text);
	}
	
}

package com.ralbezo.exceptions;

import com.ralbezo.error.RalbezoException;

/**
 * Thrown by Util's input validators. The text is the user-facing message, readable through
 * toString() as in RalbezoException.
 */
public class ValidationException extends RalbezoException {

	public ValidationException(String text) {
		super(text);
	}

}

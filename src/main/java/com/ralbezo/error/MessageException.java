package com.ralbezo.error;

/**
 * 
 * Eccezione per errore il messaggio non valido.
 * 
 */
public class MessageException extends RalbezoException {

	/**
	 * The text is readable through toString(), not getMessage(), as in AppException.
	 */
	public MessageException(String s) {
		super(s);
	}

}

/*
 * Application exception that carries an integer code, which defaults to -1, and its own message
 * field. toString returns that field rather than the superclass message, and the copy constructor
 * takes the other exception's code and toString text.
 */
package com.ralbezo.error;

public class RalbezoException extends AppException {

	public static final int TWITTER_CREDENTIALS_NEEDED_CODE = 1;
	
	private int code=-1;
	
	private String message;
	
	public RalbezoException() {
		super();
	}
	
	public RalbezoException(int code) {
		this.code = code;
	}
	
	public RalbezoException(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public RalbezoException(RalbezoException se) {
		this.code = se.getCode();
		this.message = se.toString();
	}
	
	public RalbezoException(String msg) {
		super("");
		this.message = msg;
	}
		
	public String toString() {
		return this.message;
	}
	
	public int getCode() {
		return this.code;
	}
}

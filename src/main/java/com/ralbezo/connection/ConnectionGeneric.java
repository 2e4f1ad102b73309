/*
 * Error codes shared by the HTTP and socket connections (1 authorization, 2 connection, 3 send
 * data), plus the disconnect hook each transport implements to release its streams.
 */
package com.ralbezo.connection;

public abstract class ConnectionGeneric {
	public static final int EXCEPTION_KO_CONNECTION = 2; /* Exception for Protocol */
	public static final int EXCEPTION_KO_AUTHORIZATION = 1; /* Exception for SecurityException */
	public static final int EXCEPTION_KO_SEND_DATA = 3; /* Exception for Protocol */
	public abstract void disconnect();
}

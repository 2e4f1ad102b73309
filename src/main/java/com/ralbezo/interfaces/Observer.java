/*
 * Single callback that receives a server response together with an error code string.
 */
package com.ralbezo.interfaces;

import com.ralbezo.connection.ServerResponse;

/**
 * 
 * Observer interface. 
 *
 */
public interface Observer {
	public void responseReceived(ServerResponse res, String errorCode);
}

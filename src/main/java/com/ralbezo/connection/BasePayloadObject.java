/*
 * Describes one outgoing request: an action name, the protocol string to transmit, the destination
 * server, a retry flag and a connection timeout of 7500 ms by default.
 */
package com.ralbezo.connection;

import com.ralbezo.error.RalbezoException;

import java.util.Hashtable;

public class BasePayloadObject {

	public boolean retryThreeTimes = false;
	public long timeoutForTheConnection = 7500; /* timeout in milliseconds */
	public String action = "";
	
	protected String m_protocolString = "";
	protected String m_server; /* the server the payload is sent to */
	
	public BasePayloadObject() {}
	public BasePayloadObject(String action, String protocolString, String destServer) {
		this.action = action;
		m_protocolString = protocolString;
		m_server = destServer;
	}
	/**
	 * Both getters return the stored fields as they are. Their throws clause lets overriding types
	 * fail with a RalbezoException.
	 */
	public String retrieveProtocolString() throws RalbezoException {
		return m_protocolString;
	}
	/**
	 * The base type has no structured data and returns null.
	 */
	public Hashtable<String, String> getDataForProtocolStructure() {
		return null;
	}
	public String getDestinationServer() throws RalbezoException {
		return m_server;
	}
}

/*
 * Contract for sending a BasePayloadObject and reporting to an Observer, with flags for retries,
 * keep-alive and HTTP-only delivery, run/stop control and transport overrides.
 */
package com.ralbezo.connection;

import com.ralbezo.interfaces.Observer;

public interface RequestManager {
	void sendPayload(BasePayloadObject payloadObj, Observer obs, boolean useThreeTimesRetries, boolean forceTcpKeepAlive);
	void sendPayload(BasePayloadObject payloadObj, Observer obs, boolean useThreeTimesRetries, boolean forceTcpKeepAlive, boolean connectionByHttpOnly);
	void stop();
	void run();
	void setParameterToForceHTTP();
	void setParameterToForceSocket();
}

/*
 * Defines what a request sender exposes: sending a payload to a response listener, with or without
 * a flag. It also declares start, success, error, cancel, reset and init hooks, whose order of use
 * is left to implementations.
 */
package com.ralbezo.net;

import com.ralbezo.callback.ResponseListener;

public interface RequestListener {
	
	public void onStart();
	public void send(Payload payload, ResponseListener observer, boolean forceHttp, boolean tryOptionalDomainIfError);
	public void sendWithFlag(Payload payload, ResponseListener observer, boolean forceHttp, boolean tryOptionalDomainIfError, boolean useFlag);
	public void onSuccess();
	public void onError();
	public void cancel();
	public void reset();
	public void init();
}

/*
 * Mutable bundle of everything one send needs: the payload, the listener for the response, the
 * flags set by callers and the command name. It is tied to the RequestSender that owns it.
 */
package com.ralbezo.net;

import com.ralbezo.callback.ResponseListener;

public class RequestInfo
{
	public boolean forceHttp;
    public ResponseListener observer;
    public Payload payload;
    public boolean keepAlive;
    public boolean tryOptionalDomainOnError;
    public String sendCommand;
    /**
     * Only owner is final and set at construction; every other field keeps its Java default until
     * assigned.
     */
    final RequestSender owner;

    public RequestInfo(RequestSender requestSender)
    {
        owner = requestSender;
    }

    @Override
    public String toString()
    {
        return "RequestInfo [forceHttp=" + forceHttp + ", observer=" + observer + ", payload=" + payload + ", keepAlive=" + keepAlive + ", tryOptionalDomainIfError=" + tryOptionalDomainOnError + ", sendCommand=" + sendCommand + "]";
    }
}

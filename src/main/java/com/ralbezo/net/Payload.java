/*
 * Plain message holder with a body, sender, recipient, a flag and a timeout in milliseconds that
 * defaults to 15000. getParameters returns null in this class.
 */
package com.ralbezo.net;

import java.util.Hashtable;

public class Payload
{
    public boolean flag = false;
    public long timeout = 15000L;
    public String body = "";
    /**
     * Defaults to empty; the no-argument constructor leaves recipient null.
     */
    protected String sender = "";
    protected String recipient;

    public Payload()
    {
    }

    public Payload(String messageText, String sender, String recipient)
    {
        body = messageText;
        this.sender = sender;
        this.recipient = recipient;
    }

    public String getSender()
    {
        return sender;
    }

    public Hashtable getParameters()
    {
        return null;
    }

    public String getRecipient()
    {
        return recipient;
    }
}

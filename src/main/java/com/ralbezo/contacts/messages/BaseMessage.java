/*
 * Shared base for message payloads, holding a database id, phone number and text; the
 * three-argument constructor chains through the id constructor to the no-argument one.
 */
package com.ralbezo.contacts.messages;

import com.ralbezo.net.Payload;

import java.io.Serializable;

public abstract class BaseMessage extends Payload implements Serializable {
    public static int defaultLimit = 20;
    public long dbId = 0;
    public String phoneNumber = "";
    public String text = "";

    public BaseMessage() {
        super();
    }

    public BaseMessage(long dbId, String phone, String text) {
       this(dbId);
        this.phoneNumber = phone;
        this.text = text;
    }

    public BaseMessage(long dbId) {
        this();
        this.dbId = dbId;
    }

}

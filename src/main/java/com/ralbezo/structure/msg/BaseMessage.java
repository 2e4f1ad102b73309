/*
 * Shared base of stored and outgoing messages: an id, a phone number and a text, with chained
 * constructors that leave unset parts at id 0 and empty strings.
 */
package com.ralbezo.structure.msg;

import com.ralbezo.connection.BasePayloadObject;

import java.io.Serializable;

public abstract class BaseMessage extends BasePayloadObject implements Serializable {
		
	public static int MAX_CHAR_TO_SHOW_ON_LIST_SCREEN = 20;
	
	public long id = 0;
	public String phone = "";
	public String text = "";
	
	public BaseMessage() {
		
	}
	
	public BaseMessage(long id) {
		this();
		this.id = id;
	}
	
	public BaseMessage(final long id, final String toPhone, final String textMessage) {
		this(id);
		this.phone = toPhone;
		this.text = textMessage;
	}

	
}

/*
 * Carries a phone number and an allow or deny action for one anti-spam rule and turns them into
 * protocol parameters; the constructor rejects any action other than 0 or 1.
 */
package com.ralbezo.structure;

import com.ralbezo.connection.BasePayloadObject;

import java.util.Hashtable;

public class AntiSpamSetting extends BasePayloadObject {

	public static int ACTION_DENY = 0;	
	public static int ACTION_ALLOW = 1;
	
	private String m_phoneNumber;
	private int m_action;

	public AntiSpamSetting(String phoneNumber, int action){
		if(action != ACTION_ALLOW && action != ACTION_DENY)
			throw new IllegalArgumentException();
		
		m_phoneNumber = phoneNumber;
		m_action = action;
	}

	@Override
	public Hashtable<String, String> getDataForProtocolStructure() {
		final Hashtable<String, String> params = new Hashtable<String, String>(2);
		params.put("", String.valueOf(m_action));
		params.put("", m_phoneNumber);
		return params;
	}
}

/*
 * Caches contact names by phone number in one process-wide instance and asks the address book only
 * on a miss.
 */
package com.ralbezo.util;

import android.content.Context;

import java.util.HashMap;

public class ContactsNameCache {

	private HashMap<String, String> m_map;
	private Context m_context;
	private static ContactsNameCache m_instance;
	
	private ContactsNameCache(Context context) {
		m_context = context;
		m_map = new HashMap<String, String>();
	}
	
	/**
	 * The first caller's context is kept for every later lookup; contexts passed afterwards are
	 * ignored.
	 */
	public static ContactsNameCache getInstance(Context context) {
		if(m_instance == null) {
			m_instance = new ContactsNameCache(context);
		}
		return m_instance;
	}
	
	public String getName(String phone) {
		String ret = null;
		
		if(m_map.containsKey(phone)) {
			ret = m_map.get(phone);
		} else {
			String name = AddressBookUtility.getNameOfContact(m_context, phone);
			
			// A null result is not stored, so an unknown number is looked up again on each call.
			if(name != null) {
				ret = name;
				m_map.put(phone, name);
			}
		}

		return ret;
	}
	
	public void wipe() {
		m_map.clear();
	}
	
}

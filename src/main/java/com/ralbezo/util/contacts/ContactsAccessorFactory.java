/*
 * Returns LegacyContactsAccessor for SDK levels 5 to 7 and AndroidV2ContactsAccessor for every
 * other level.
 */
package com.ralbezo.util.contacts;

import android.os.Build;

public class ContactsAccessorFactory {

	static public ContactsAccessor create() {
		int version = Integer.parseInt(Build.VERSION.SDK);
		
		if(version >= 5 && version <8)
			return new LegacyContactsAccessor();
		else 
			return new AndroidV2ContactsAccessor();
	}
}

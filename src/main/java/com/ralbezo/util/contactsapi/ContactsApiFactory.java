/*
 * Picks an implementation from the parsed platform SDK level: one class below 5, one for 5 through
 * 7, and one for 8 and up.
 */
package com.ralbezo.util.contactsapi;

import android.os.Build;

public class ContactsApiFactory
{
	public static ContactsApi getContactsApiForCurrentPlatform()
	{
		int sdk_version = Integer.parseInt(Build.VERSION.SDK);
		
		if (sdk_version < 5)
			return new ContactsLessThanFiveApi();
		else if (sdk_version >= 5 && sdk_version < 8)
			return new ContactsFromFiveToSevenApi();
		else
			return new ContactsGreaterThanEightApi();
	}
}

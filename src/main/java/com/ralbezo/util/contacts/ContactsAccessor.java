/*
 * Declares the contact-store operations the app needs: listing contacts or their numbers with an
 * isShowBuzz flag, filter queries, and formatting and view binding for their cursors. It also
 * covers lookups by number for a name, info or photo, and adding or deleting a contact by name.
 * ContactsAccessorFactory.create picks the implementation from the running SDK level.
 */
package com.ralbezo.util.contacts;

import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.widget.TextView;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

public interface ContactsAccessor {

	Vector getContacts(Context activity, boolean isShowBuzz, int sortOrder);

	Cursor queryContacts(Context context, CharSequence constraint, String beginningWith);

	String formatContact(Context context, Cursor cursor, String stringBefore, String stringAfter);

	void bindView(Context activity, TextView nameTextView, TextView phoneNumberTextView, Cursor cursor);
	
	List getBuzzNumbers(Context context);

	void addContact(Context activity, String userName, String[] userPhones) throws OperationApplicationException, RemoteException;
	
	String findNameByNumber(Context context, String srcNum, int typePhone);

	Vector getContactNumbers(Context context, boolean isShowBuzz, int sortOrder);

	void deleteContact(Context context, String userName);

	ContactInfo getContactInfo(Context context, String number);

	InputStream openPhoto(Context applicationContext, ContactInfo entry);

	ContactInfo lookupContact(Context context, String number);
	
}

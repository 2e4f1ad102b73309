/*
 * Reads and writes the platform contacts provider through ContactsContract for level 8 and above,
 * and adds the alternative display name. The sort_pref argument chooses which name is shown and
 * sorted on. The search and formatting methods instead read the contacts_sort_order preference on
 * each call, with a default of 2. A value of 2 picks the alternative name, and getNameOfContact
 * picks it for anything but 1. getAllContacts goes contact by contact with nested queries, while
 * the other listing methods walk the Phone table directly. findFromNameOrNumber returns an open
 * cursor whose five-column layout formatCursor and formatView read by index.
 */
package com.ralbezo.util.contactsapi;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.db.DBAdapter;
import com.ralbezo.db.RalbezoPreferences;
import com.ralbezo.exception.RalbezoException;
import com.ralbezo.structure.PIMContact;
import com.ralbezo.structure.RalbezoContact;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ContactsGreaterThanEightApi implements ContactsApi
{
	private static final String LOG_TAG = ContactsGreaterThanEightApi.class.getCanonicalName();
	/**
	 * These column names serve both projections and sort orders; DISPLAY_NAME_ALT takes over when
	 * the sort preference is 2.
	 */
	private static final String DISPLAY_NAME = Contacts.DISPLAY_NAME;
	
	private static final String DISPLAY_NAME_ALT = Contacts.DISPLAY_NAME_ALTERNATIVE;
	
	
	
	/**
	 * Same batch as the level 5 to 7 version: the raw contact insert must stay at index 0 because
	 * the name row and each phone row take its id through the back reference.
	 */
	@Override
	public void insert(Context c, String name, String[] numbers) throws Exception
	{
		ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
		
		int backRefIndex = 0;
		
		op_list.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.ACCOUNT_TYPE, null)
						.withValue(RawContacts.ACCOUNT_NAME, null).build());
		
		op_list.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, backRefIndex)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		
		for (String number : numbers)
		{
			op_list.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, backRefIndex)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, number)
					.withValue(Phone.TYPE, Phone.TYPE_OTHER).build());			
		}
		
		c.getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
	}
	
	/**
	 * Lists contacts that have a phone number in the chosen name order, then runs one
	 * StructuredName query and one Phone query per contact. Given and family names come from the
	 * name rows, and numbers that Util rejects are dropped silently.
	 */
	@Override
	public Vector<PIMContact> getAllContacts(Context context, boolean includeRalbezoBuzzNumber, int sort_pref) 
	{
		// sort preference 2 selects the alternative display name
		String cn_contacts_sort_order = DISPLAY_NAME;
		if (sort_pref == 2)
			cn_contacts_sort_order = DISPLAY_NAME_ALT;
		
		String buzz_msg = context.getString(R.string.ralbezo_buzz_msg);
		
		Vector<PIMContact> contactsVector = new Vector<PIMContact>();
		
		String intName = "";
		String lastName = "";
		
		Cursor idCursor = context.getContentResolver().query(Contacts.CONTENT_URI, 
				null, 
				Contacts.HAS_PHONE_NUMBER + " = 1",
				null, cn_contacts_sort_order + " COLLATE LOCALIZED ASC");
		
		int idKey = idCursor.getColumnIndex(Contacts._ID);
		int displayNameKey = idCursor.getColumnIndex(DISPLAY_NAME);
		
		while (idCursor.moveToNext())
		{
			PIMContact contact = new PIMContact("", "");
			
			String contactId = idCursor.getString(idKey);
			String contactDisplayName = idCursor.getString(displayNameKey);
			
			// extract first name
			String where = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
			String[] whereParameters = new String[] { contactId, StructuredName.CONTENT_ITEM_TYPE };
			
			Cursor nameCur = context.getContentResolver().query(Data.CONTENT_URI, new String[]
			{ StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME }, where,
					whereParameters, null);
			
			boolean existingContact = true;
			// A display name equal to the buzz string, compared exactly with its case, marks the
			// contact to be skipped before any number is read.
			while (nameCur.moveToNext())
			{
				intName = nameCur.getString(0);
				if (contactDisplayName.equals(buzz_msg) && !includeRalbezoBuzzNumber)
				{
					existingContact = false;
					break;
				}
				
				lastName = nameCur.getString(1);
				contact.setName(intName);
				contact.setLastname(lastName);
			}
			if (!existingContact) continue;
			
			nameCur.close();
			
			// extract phone number
			Cursor phonesCursor = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[]{Phone.NUMBER},
					Phone.CONTACT_ID + " = " + contactId, null, null);
			
			while (phonesCursor.moveToNext())
			{
				String number = phonesCursor.getString(0);
				
				// verify that the contact phone number is
				// correctly compiled in the address book
				try
				{
					if (Util.checkForAddrressBook(number))
					{
						number = Util.cleanNumber(number);
						
						try
						{
							contact.addPhoneNumber(number);
							
							contactsVector.add(contact);
						}
						catch (RalbezoException e1)
						{	
						}
					}
				}
				catch (RalbezoException e)
				{
				}
			}
			phonesCursor.close();
		}
		idCursor.close();
		return contactsVector;
	}
	
	/**
	 * Keep in mind that jest after using the content resolver to extract cursor
	 * database, next you have to move the cursor points database
	 * method cursorNumbers.moveToFirst () or acquired cursor
	 */
	@Override
	public Vector<RalbezoContact> getAllContactsAsRalbezoContact(Context context, boolean includeRalbezoBuzzNumber, int sort_pref) 
	{
		// Walks the Phone table once in the chosen name order and reads both name columns. Each
		// accepted number is normalised with the default prefix, and the stored RalbezoContact
		// from DBAdapter is reused, or a new one is made. With sort_pref 2 the alternative name
		// becomes the contact's name. A row counts as the buzz entry when either name matches,
		// ignoring case.
		Vector<RalbezoContact> contactsList;
		Cursor cursorNumber = null;

		try
		{
			String cn_contacts_sort_order = DISPLAY_NAME;
			if (sort_pref == 2)
				cn_contacts_sort_order = DISPLAY_NAME_ALT;
			
			cursorNumber = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[]{Phone.DISPLAY_NAME, Phone.DISPLAY_NAME_ALTERNATIVE, Phone.NUMBER, Phone.TYPE},
					null,
					null,
					cn_contacts_sort_order + " COLLATE LOCALIZED ASC");

			contactsList = new Vector<RalbezoContact>();

			if (cursorNumber == null || cursorNumber.getCount() <= 0)
				return new Vector<RalbezoContact>(0);
			else
			{				
				DBAdapter adapter = DBAdapter.getDBAdapter(context);
				adapter.open();
				
				// These indices follow the four-column projection order.
				int colmunName = 0;
				int colmunAlternativeName = 1;
				int columnNumber = 2;
				int colmunType = 3;
				
				String name;
				String alternative_name;
				String number = null;
				int number_type;
				
				String buzz_msg = context.getString(R.string.ralbezo_buzz_msg);
	
				cursorNumber.moveToFirst();
	
				do
				{
					// The try covers the whole row, so a RalbezoException on any step logs and
					// moves to the next row. The logged number may still be the previous row's.
					try
					{
						name = cursorNumber.getString(colmunName);
						alternative_name = cursorNumber.getString(colmunAlternativeName);
						number_type = cursorNumber.getInt(colmunType);
						
						if (name == null) name = "";
						if (alternative_name == null) alternative_name = "";
						
						// continue inside the do-while still reaches moveToNext, so the row is
						// skipped rather than read again.
						if (!includeRalbezoBuzzNumber && (name.equalsIgnoreCase(buzz_msg) || alternative_name.equalsIgnoreCase(buzz_msg)))
							continue;

						number = cursorNumber.getString(columnNumber);
						number = Util.cleanNumber(number);
						
						if (Util.checkForAddrressBook(number))
						{
							number = Util.transformPhoneUsingDefaultPrefix(number);
							RalbezoContact contact = adapter.getRalbezoContact(number);
							if (contact == null)
								contact = new RalbezoContact(number);
							
							if (sort_pref == 2)
								name = alternative_name;
							
							contact.name = name.replace(",", "");
							contact.numberType = number_type;
			
							contactsList.add(contact);
						}
					}
					catch (RalbezoException e)
					{
						Log.e(LOG_TAG, "Number <"+number+"> not valid", e);
					}
				}
				while (cursorNumber.moveToNext());
			
				return contactsList;
			}
		}
		finally
		{
			if (cursorNumber != null)
				cursorNumber.close();
		}
	}

	/**
	 * Lets the provider match the number through the PhoneLookup filter URI and uses only the
	 * first row. sort_pref 1 returns that row's display name as stored. Any other value reads the
	 * contact's alternative name with commas removed. No match, or an empty alternative-name
	 * query, leaves the result null.
	 */
	@Override
	public String getNameOfContact(Context context, String number, int sort_pref) 
	{
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

		String name = null;
		
		Cursor c = context.getContentResolver().query(uri, new String[] {PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY}, null, null, null);

		if (c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			
			if (sort_pref == 1)
				name = c.getString(0);
			else
			{
				// The lookup key is resolved through lookupContact to a contact URI so that
				// contact's DISPLAY_NAME_ALT column can be queried.
				Uri lookupUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, c.getString(1));
				Uri res = Contacts.lookupContact(context.getContentResolver(), lookupUri);
				
				Cursor c1 = context.getContentResolver().query(res, new String[] {DISPLAY_NAME_ALT}, null, null, null);
				if (c1 != null && c1.getCount() > 0)
				{
					c1.moveToFirst();
					name = c1.getString(0).replace(",", "");
					
					c1.close();
				}
			}			
		}
		
		if (c != null)
			c.close();
		
		return name;
	}
	
	/**
	 * Works like the level 5 to 7 version, but a row matches when either its display name or its
	 * alternative name equals the buzz string. The result is empty, never null, when nothing
	 * matches.
	 */
	@Override
	public List<String> getBuzzNumbers(Context context) 
	{
		Cursor c = null;
		
		String buzz_msg = context.getString(R.string.ralbezo_buzz_msg);
		
		try
		{
			// gets all numbers associated with this name
			c = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] {Phone.NUMBER},
					Phone.DISPLAY_NAME + " = ? OR " + Phone.DISPLAY_NAME_ALTERNATIVE + " = ?",
					new String[] {buzz_msg, buzz_msg}, null);

			if (c != null)
			{
				List<String> numbers;
				if (c.getCount() > 0)
				{					
					numbers = new ArrayList<String>();

					c.moveToFirst();
					do
					{
						numbers.add(c.getString(0));
					}
					while (c.moveToNext());

					return numbers;
				}
				else
					return new ArrayList<String>(0);
			}
		}
		finally
		{
			if (c != null)
				c.close();
		}
		
		return new ArrayList<String>(0);
	}
	
	/**
	 * Logs every column of every row at info level, tagged with log plus the row index. For
	 * example, tag "X 0" with text "number: 555" is written for the number column of the first
	 * row. It leaves the cursor past the last row and does not close it.
	 */
	private void dumpCursor(Cursor cursor, String log)
	{
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			
			int i = 0;
			
			String[] columns = cursor.getColumnNames();
			
			do
			{
				for (String c_name : columns)
					Log.i(log + " " + i, c_name + ": " + cursor.getString(cursor.getColumnIndex(c_name)));
				
				i++;
			}
			while (cursor.moveToNext());
		}		
	}

	/**
	 * The caller must close the returned cursor. Its columns are display name, alternative name,
	 * number, type and _ID, the indices that formatCursor and formatView use. Sorting follows the
	 * contacts_sort_order preference, which defaults to 2.
	 */
	@Override
	public Cursor findFromNameOrNumber(Context context, CharSequence name, String number) 
	{
		Cursor c;
		
		String[] projection = {DISPLAY_NAME,
				DISPLAY_NAME_ALT,
				Phone.NUMBER, Phone.TYPE, Phone._ID};

		String cn_contacts_sort_order = DISPLAY_NAME;
		
		int sort_pref = RalbezoPreferences.getIntPreference(context,
                "contacts_sort_order", 
				2);
		if (sort_pref == 2)
			cn_contacts_sort_order = DISPLAY_NAME_ALT;

		StringBuilder buffer = null;
		String args[] = null;
		// As in the level 5 to 7 version, a non-null name only enables the filter; the substring
		// patterns come from number, which must then be non-null.
		if (name != null) {
		        buffer = new StringBuilder();
		        buffer.append("UPPER(");
		        buffer.append(Phone.DISPLAY_NAME);
		        buffer.append(") GLOB ?");
		        buffer.append("OR ");
		        buffer.append(Phone.NUMBER);
		        buffer.append(" GLOB ?");
                        args = new String[] {"*"+number.toUpperCase()+"*",  "*"+number.toUpperCase()+"*"};
		}
		
		c = context.getContentResolver().query(Phone.CONTENT_URI,
				projection,
                                buffer == null ? null : buffer.toString(),
                                args,
				cn_contacts_sort_order + " COLLATE LOCALIZED ASC");
		
		return c;	
	}
	
	/**
	 * Appends the current row to to as name <number>, then separator. The name is the alternative
	 * one (index 1) when the preference is 2 and the primary one (index 0) otherwise, and the
	 * number is index 2. Example: alternative name "Doe, Jo", separator ";" and to "" give "Doe Jo
	 * <n>,;" with n the cleaned number.
	 */
	@Override
	public String formatCursor(Context context, Cursor c, String to, String separator) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append(to);

		int sort_pref = RalbezoPreferences.getIntPreference(context,
                "contacts_sort_order", 
				2);
		
		// puts alternative_display_name if set to name_sort_on
		if (sort_pref == 2)
			sb.append(c.getString(1).replace(",", "") + " <"+Util.cleanNumber(c.getString(2))+">,");
		else
			sb.append(c.getString(0).replace(",", "") + " <"+Util.cleanNumber(c.getString(2))+">,");

		sb.append(separator);

		return sb.toString();
	}

	/**
	 * Fills both views from the current row with the same preference-driven choice of name column
	 * as formatCursor, and puts the cleaned number from index 2 in parentheses.
	 */
	@Override
	public void formatView(Context context, TextView toName, TextView toNumber, Cursor c) 
	{
		int sort_pref = RalbezoPreferences.getIntPreference(context,
                "contacts_sort_order", 
				2);
		
		// puts alternative_display_name if set to name_sort_on
		if (sort_pref == 2)
			toName.setText(c.getString(1).replace(",", ""));
		else
			toName.setText(c.getString(0).replace(",", ""));
		
		toNumber.setText("(" + Util.cleanNumber(c.getString(2)) + ")");	
	}
	
	/**
	 * Deletes every raw contact whose primary display name equals name.
	 */
	@Override
	public void deleteContact(Context c, String name) 
	{
		c.getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[] { name });  
	}
}

/*
 * Reads and writes the platform contacts provider through ContactsContract; ContactsApiFactory
 * uses it for levels 5 to 7. The listing methods walk the Phone table row by row, so each stored
 * number becomes its own entry. Each number is cleaned and checked with Util, and rows named like
 * the ralbezo_buzz_msg string (ignoring case) are dropped unless the caller asks to keep them.
 * Search returns an open cursor, and the two formatting methods read that cursor's column order.
 * The class holds no state of its own beyond its log tag.
 */
package com.ralbezo.util.contactsapi;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.db.DBAdapter;
import com.ralbezo.exception.RalbezoException;
import com.ralbezo.structure.PIMContact;
import com.ralbezo.structure.RalbezoContact;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ContactsFromFiveToSevenApi implements ContactsApi
{
	private static final String LOG_TAG = ContactsFromFiveToSevenApi.class.getCanonicalName();
	
	/**
	 * Builds one batch: the raw contact first, then a name row and one phone row per number, each
	 * typed as other. Every data row takes the raw contact's id through the back reference to
	 * operation 0, so that insert must stay first in the list. An empty numbers array still
	 * creates the contact with only its name, and provider failures from applyBatch come out as
	 * the thrown exception.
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
	 * Returns one PIMContact per phone row in display-name order, so a person with three usable
	 * numbers yields three entries. A row is dropped silently when Util throws a RalbezoException
	 * for its number or checkForAddrressBook rejects it. An empty or null cursor gives an empty
	 * vector.
	 */
	@Override
	public Vector<PIMContact> getAllContacts(Context context, boolean includeRalbezoBuzzNumber, int sort_pref) 
	{
		Vector<PIMContact> contactsVector;
		Cursor cursorNumber = null;
		
		try
		{
			cursorNumber = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE},
					null,
					null,
					"display_name COLLATE LOCALIZED ASC");
			
			contactsVector = new Vector<PIMContact>();
			Log.d(LOG_TAG,"cursor size:"+cursorNumber.getCount());

			if (cursorNumber == null || cursorNumber.getCount() <= 0)
				return new Vector<PIMContact>(0);
			else
			{
				cursorNumber.moveToFirst();
				
				int colmunName = 0;
				int columnNumber = 1;
				int colmunType = 2;
				
				String name;
				String number;
				int number_type;
				
				String buzz_msg = context.getString(R.string.ralbezo_buzz_msg);
	
				do
				{
					name = cursorNumber.getString(colmunName);
					number_type = cursorNumber.getInt(colmunType);
					
					// A null name becomes empty so the buzz comparison and the comma removal below
					// never work on null.
					if (name == null) name = "";
					
					// In a do-while, continue jumps to the moveToNext condition, so a skipped row
					// still advances the cursor.
					if (!includeRalbezoBuzzNumber && name.equalsIgnoreCase(buzz_msg))
						continue;
					
					number = cursorNumber.getString(columnNumber); 
					
					try
					{
						number = Util.cleanNumber(number);
						
						if (Util.checkForAddrressBook(number))
						{
							// sanitize contact, removing eventual occurrences of ','
							// which is our field separator for multiple recipients
							PIMContact pimContact = new PIMContact(name.replace(",", ""), "", number_type);
							
							try
							{
								pimContact.addPhoneNumber(number);
							
								contactsVector.add(pimContact);
							}
							catch (RalbezoException e)
							{
							}
						}
					}
					catch (RalbezoException e1)
					{
					}					
				}
				while (cursorNumber.moveToNext());
				
				return contactsVector;
			}
		}
		finally
		{
			// Runs on every exit, including the early empty return, so the cursor is closed each
			// time.
			if (cursorNumber != null)
				cursorNumber.close();
		}
	}
	
	/**
	 * Keep in mind that jest after using the content resolver to extract cursor
	 * database, next you have to move the cursor points database
	 * method cursorNumbers.moveToFirst () or acquired cursor
	 */
	@Override
	public Vector<RalbezoContact> getAllContactsAsRalbezoContact(Context context, boolean includeRalbezoBuzzNumber, int sort_pref) 
	{
		// Makes the same walk as getAllContacts, but each accepted number is normalised and looked
		// up through DBAdapter. The stored RalbezoContact is reused when found, or a new one is
		// made, and its name and numberType are then overwritten in memory from the address book
		// row. A RalbezoException costs only its own row.
		Vector<RalbezoContact> contactsList;
		Cursor cursorNumber = null;
		
		try
		{
			cursorNumber = context.getContentResolver().query(
					Phone.CONTENT_URI,
					new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE},
					null,
					null,
					"display_name COLLATE LOCALIZED ASC");
			
			contactsList = new Vector<RalbezoContact>();

			if (cursorNumber == null || cursorNumber.getCount() <= 0)
				return new Vector<RalbezoContact>(0);
			else
			{
				DBAdapter adapter = DBAdapter.getDBAdapter(context);
				// Opened so that existing Ralbezo records can be looked up by number for each row.
				adapter.open();
				
				cursorNumber.moveToFirst();
				
				int colmunName = 0;
				int columnNumber = 1;
				int colmunType = 2;
				
				String name;
				String number;
				int number_type;
				
				String buzz_msg = context.getString(R.string.ralbezo_buzz_msg);
	
				do
				{
					name = cursorNumber.getString(colmunName);
					number_type = cursorNumber.getInt(colmunType);
					
					if (name == null) name = "";
					
					if (!includeRalbezoBuzzNumber && name.equalsIgnoreCase(buzz_msg))
						continue;
					
					number = cursorNumber.getString(columnNumber); 
										
					number = Util.cleanNumber(number);
					try
					{
						if (Util.checkForAddrressBook(number))
						{
							// Normalised with the default prefix before the lookup, so the key
							// matches how Ralbezo records are stored. An existing record is reused,
							// otherwise a new one is made.
							number = Util.transformPhoneUsingDefaultPrefix(number);
							RalbezoContact ralbezoContact = adapter.getRalbezoContact(number);
							if (ralbezoContact == null)
								ralbezoContact = new RalbezoContact(number);
							
							ralbezoContact.name = name.replace(",", "");
							ralbezoContact.numberType = number_type;
						
							contactsList.add(ralbezoContact);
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
	 * Selects rows whose number ends with the given string, using LIKE '%' + number on data1, the
	 * Phone.NUMBER column. No row gives null, and a single row returns its name unchecked. With
	 * several rows, each row is compared in turn. For example, 1234 matches stored 5551234 and
	 * 991234, and the first row whose normalised number equals either the normalised or the raw
	 * input wins. If none does, the result is null.
	 */
	@Override
	public String getNameOfContact(Context context, String number, int sort_pref) 
	{		
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
				"data1 LIKE ?",
				new String[]{"%" + number}, null);

		try
		{
		if (c != null)
		{
			int count = c.getCount();
			
			switch (count)
			{
				case 0:
					return null;				
				case 1:				
					c.moveToFirst();
					return c.getString(0);
				default:
					// number cannot be queried on content provider
					// run throughout all the rows until you found one that
					// contains our recipient
					c.moveToFirst();
					do
					{
						// clean my number for comparison
						String phoneFromCursor = Util.getPhoneNumberToSendMessage(c.getString(1));
						if (phoneFromCursor.equals(Util.getPhoneNumberToSendMessage(number)))
							return c.getString(0);
						else if (phoneFromCursor.equals(number))
							return c.getString(0);
					}
					while (c.moveToNext());
			}
		}
		}
		finally
		{
			if (c != null)
				c.close();
		}

		return null;
	}

	/**
	 * Collects every number whose display name equals the ralbezo_buzz_msg string. A null cursor
	 * or no match gives an empty list, never null.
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
					Phone.DISPLAY_NAME + " = ?", 
					new String[] {buzz_msg}, null);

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
	 * Columns come back as name, number, type, _ID, which formatCursor and formatView read by
	 * index 0 and 1. A null name means no selection, so every phone row is returned.
	 */
	@Override
	public Cursor findFromNameOrNumber(Context context, CharSequence name, String number) 
	{
		Cursor c;
		
		String[] projection = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone._ID};

		StringBuilder buffer = null;
		String args[] = null;
		// A non-null name only switches the filter on; both GLOB patterns are built from number,
		// which must then be non-null. The surrounding * makes it a substring match, and UPPER on
		// the name lets the upper-cased pattern match any letter case.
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
			"display_name COLLATE LOCALIZED ASC");
		
		return c;	
	}

	/**
	 * Appends the cursor's current row to to as name <number>, then separator; the caller must
	 * have positioned the cursor. Example: to "", name "Doe, Jo" and separator " " give "Doe Jo
	 * <n>, " with n the cleaned number.
	 */
	@Override
	public String formatCursor(Context context, Cursor c, String to, String separator) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append(to);

		sb.append(c.getString(0).replace(",", "") + " <"+Util.cleanNumber(c.getString(1))+">,");
		sb.append(separator);
		
		return sb.toString();
	}

	/**
	 * Shows the current row's name without commas and its cleaned number in parentheses, using the
	 * column layout from findFromNameOrNumber.
	 */
	@Override
	public void formatView(Context context, TextView toName, TextView toNumber, Cursor c) 
	{
		toName.setText(c.getString(0).replace(",", ""));
		toNumber.setText("(" + Util.cleanNumber(c.getString(1)) + ")");	
	}
	
	/**
	 * Deletes every raw contact whose primary display name equals name, so two contacts sharing a
	 * name are both removed.
	 */
	@Override
	public void deleteContact(Context c, String name) 
	{
		c.getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[] { name });  
	}
}

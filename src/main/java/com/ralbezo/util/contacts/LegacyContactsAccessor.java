/*
 * Implements ContactsAccessor over the ContactsContract provider. Phone rows with their display
 * names are read from Phone.CONTENT_URI, a contact is added with one batch of
 * ContentProviderOperations, and numbers are resolved through PhoneLookup. The listing methods
 * drop the contact named by the ralbezo_buzz_msg string unless isShowBuzz is set, and drop numbers
 * Util rejects.
 */
package com.ralbezo.util.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.model.Contact;
import com.ralbezo.model.Contact2;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LegacyContactsAccessor implements ContactsAccessor {
    private static final String TAG = LegacyContactsAccessor.class.getCanonicalName();

	/**
	 * Batches a raw contact with null account type and name, a name row, and one TYPE_OTHER phone
	 * row per entry of userPhones. Back reference 0 points each data row at the raw contact
	 * created by the first operation. An empty userPhones still yields a named contact.
	 */
	@Override
	public void addContact(Context context, String userName, String[] userPhones) throws OperationApplicationException, RemoteException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation
			.newInsert(RawContacts.CONTENT_URI)
			.withValue(RawContacts.ACCOUNT_TYPE, null)
			.withValue(RawContacts.ACCOUNT_NAME, null)
			.build());

		// display name
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
		.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
		.withValue(StructuredName.DISPLAY_NAME, userName)
		.build());

		// numbers
		for(String phoneNum : userPhones)
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
			.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
		    .withValue(Phone.NUMBER, phoneNum)
		    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
			.build());
	
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}
	
	/**
	 * Builds one Contact2 per phone row whose formatted number is valid, ordered by display name,
	 * with null names turned into "" and commas removed. A RalbezoException from formatting or
	 * validating drops only that row.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Vector getContacts(Context context, boolean isShowBuzz, int sortOrder) {
		Cursor list = null;
		try {
			list = context.getContentResolver()
					.query(Phone.CONTENT_URI, new String[]{Contacts.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE}, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			Vector data = new Vector();
			Log.d(TAG, "cursor size:" + list.getCount());
			if (list != null && list.getCount() > 0) {
				list.moveToFirst();
				String name, number;
				int type;
				String formattedNumber = null;
	
				String buzzMessage = context.getString(R.string.ralbezo_buzz_msg);
				do {
					name = list.getString(0);
					type = list.getInt(2);
					name = (name==null) ? "" : name;
					// In a do-while, continue jumps to the moveToNext condition, so a skipped row
					// still advances the cursor.
					if(!isShowBuzz && name.equalsIgnoreCase(buzzMessage)) continue;
	
					number = list.getString(1);
					try{					
						formattedNumber = Util.formatNumber(number);
						if (Util.isValidNumber(formattedNumber)) {
							Contact2 c2 = new Contact2(name.replace(",", ""), "", type);
							c2.addPhoneNumber(formattedNumber);
							data.add(c2);
						}
					} catch(RalbezoException ex) {
					}
				} while (list.moveToNext());
	
				return data;
			} else
				return new Vector(0);
		} finally {
			if (list != null)
				list.close();
		}
	}
	
	/**
	 * Walks the rows as getContacts does, but normalizes each valid number and looks it up in
	 * RalbezoDatabase. The stored Contact is reused, or a new one made, and either way its name
	 * and type are overwritten from the phone row. The database is opened only when there are
	 * rows.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Vector getContactNumbers(Context context, boolean isShowBuzz, int sortOrder) {
	
		Cursor list = null;
		try {
			list = context.getContentResolver()
					.query(Phone.CONTENT_URI, new String[]{Contacts.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE}, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			Vector data = new Vector();
			if (list != null && list.getCount() > 0) {
				RalbezoDatabase sdb = RalbezoDatabase.getInstance(context);
		    	sdb.open();
		    	String buzzMessage = context.getString(R.string.ralbezo_buzz_msg);			
	
				list.moveToFirst();
				String name, number;
				int type;
				do {
					name = list.getString(0);
					type = list.getInt(2);
	
					name = (name==null) ? "" : name;
	
					if(!isShowBuzz && name.equalsIgnoreCase(buzzMessage)) continue;
	
					number = Util.formatNumber(list.getString(1));
					try{					
						if (Util.isValidNumber(number)) {
							number = Util.normalizeNumber(number);
							Contact ralbezoContact = sdb.getContactByPhone(number);
							if(ralbezoContact == null)
								ralbezoContact = new Contact(number);	
							ralbezoContact.name = name.replace(",", "");
							ralbezoContact.type = type;
							data.add(ralbezoContact);
						}
					} catch(RalbezoException ex) {
						Log.e(TAG, "Number <" + number + "> not valid", ex);
					}
				} while (list.moveToNext());
	
				return data;
			} else
				return new Vector(0);
		} finally {
			if (list != null)
				list.close();
		}
	
	}
	
	/**
	 * Selects phone rows whose number ends with srcNum, through LIKE "%" + srcNum. A single hit is
	 * returned without further checks. With several, the name of the first row whose cleaned
	 * number equals srcNum, raw or cleaned, wins, else null.
	 */
	@Override
	public String findNameByNumber(Context context, String srcNum, int typePhone) {
		String name = null;
		Cursor list = context.getContentResolver()
	    .query(Phone.CONTENT_URI, new String[]{Contacts.DISPLAY_NAME, Phone.NUMBER}, Phone.NUMBER + " LIKE ?", new String[]{"%" + srcNum}, null);
		if(list != null) {
			switch(list.getCount()) {
				case 0:
					break;
				case 1:
					list.moveToFirst();
					name = list.getString(0);
					break;
				default:
					String itrNumber;
					list.moveToFirst();
					do {
						itrNumber = Util.cleanNumber(list.getString(1));
						if(itrNumber.equals(Util.cleanNumber(srcNum)) || itrNumber.equals(srcNum)) {		// return first matching number (iterator)
							name = list.getString(0);
							// This break leaves the do-while, not the switch; the default case
							// ends right after.
							break;
						}
					} while(list.moveToNext());
			}
			list.close();
		}
		
		return name;
	}
	
	/**
	 * Returns the numbers, unformatted, of contacts whose display name equals the ralbezo_buzz_msg
	 * string, or an empty list.
	 */
	@Override
	public List getBuzzNumbers(Context context) {
		String buzzMessage = context.getString(R.string.ralbezo_buzz_msg);
	
		Cursor list = null;
		try {
			list = context.getContentResolver()
					.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Contacts.DISPLAY_NAME + " = ?", new String[]{buzzMessage}, null);
	
			ArrayList numbers = new ArrayList();
			if (list != null && list.getCount() > 0) {
				list.moveToFirst();
				do {
					numbers.add(list.getString(0));
				} while (list.moveToNext());
	
				return numbers;
	
			} else
				return new ArrayList(0);
	
		} finally {
			if (list != null) {
				list.close();
			}
		}
	}

	/**
	 * formatContact and bindView read the columns by index in this order: name, number, type, _ID.
	 * The caller must close the returned cursor. With a non-null constraint, a row matches when
	 * its upper-cased name or its number contains beginningWith upper-cased, so beginningWith must
	 * then be non-null. Example: "ann" becomes "*ANN*", which matches "Joanne". A null constraint
	 * returns all phone rows.
	 */
	@Override
	public Cursor queryContacts(Context context, CharSequence constraint, String beginningWith) {
		String[] fields = { Contacts.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Contacts._ID };
		
	     ContentResolver cr = context.getContentResolver();
	     StringBuilder selection = null;
	     String[] selectionArgs = null;
	
		if (constraint != null) {
			selection = new StringBuilder();
			selection.append("UPPER(");
			selection.append(Contacts.DISPLAY_NAME);
			selection.append(") GLOB ?");
			selection.append("OR ");
			selection.append(Phone.NUMBER);
			selection.append(" GLOB ?");
	
			selectionArgs = new String[2];
			selectionArgs[0] = "*" + beginningWith.toUpperCase() + "*";
			selectionArgs[1] = "*" + beginningWith.toUpperCase() + "*";
		}
	     
		return cr.query(Phone.CONTENT_URI, fields, (selection != null) ? selection.toString() : null, selectionArgs, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	@Override
	public String formatContact(Context context, Cursor cursor, String stringBefore, String stringAfter) {
		StringBuffer out = new StringBuffer();
		out.append(stringBefore);
		out.append(cursor.getString(0).replace(",", "") + " <" + Util.formatNumber(cursor.getString(1)) + ">,");
		out.append(stringAfter);
		return out.toString();
	}

	@Override
	public void bindView(Context context, TextView nameTextView, TextView phoneNumberTextView, Cursor cursor) {
		nameTextView.setText(cursor.getString(0).replace(",", ""));
		phoneNumberTextView.setText("(" + Util.formatNumber(cursor.getString(1)) + ")");
	}

	/**
	 * Removes every raw contact whose primary display name equals userName, so all same-named
	 * contacts go.
	 */
	@Override
	public void deleteContact(Context context, String userName) {
		context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, 
			      ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY+"=?", new String[]{userName});
	}

	/**
	 * Resolves number through PhoneLookup and fills in the name, the photo id and a contact URI
	 * resolved from the lookup key. Returns null when the provider gives no cursor or no row.
	 * After any exception it returns a ContactInfo whose name is the findNameByNumber result,
	 * which may be null.
	 */
	@Override
	public ContactInfo getContactInfo(Context context, String number) {
        ContactInfo contactInfo = new ContactInfo();
        Cursor cursor = null;
        try {
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

            cursor = context.getContentResolver().query(phoneUri,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME, 
                    ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_ID}, null, null, null);

            if (cursor == null)
                return null;

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String contactName = cursor.getString(0 /*ContactsContract.Contacts.DISPLAY_NAME*/);
                String lookup = cursor.getString(1 /*ContactsContract.Contacts.LOOKUP_KEY*/);
                int photoId = cursor.getInt(2);
                
                contactInfo.setName(contactName);
                contactInfo.setPhotoId(photoId);
                
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
                Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
                // If lookupContact returns null, toString in setContactUri throws and the catch
                // path replaces the name with the findNameByNumber result.
                contactInfo.setContactUri(contactUri);
                
                return contactInfo;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error during name get:" + (ex!=null?ex.toString():"ex is null"));
            // fallback: look the name up by number
            contactInfo.setName(findNameByNumber(context, number, -1));
            
            return contactInfo;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
	}

	/**
	 * Returns null when no contact URI was stored; otherwise the provider's photo stream, which is
	 * null for a contact without a photo.
	 */
	@Override
	public InputStream openPhoto(Context applicationContext, ContactInfo contactInfo) {
		Uri contactUri = contactInfo.getContactUri();
		if(contactUri == null)
			return null;
		
		return ContactsContract.Contacts.openContactPhotoInputStream(applicationContext.getContentResolver(), contactUri);
	}

	/**
	 * Runs getContactInfo and copies the full name into the short name; a null result passes
	 * through.
	 */
	@Override
	public ContactInfo lookupContact(Context context, String number) {
		ContactInfo contactInfo = getContactInfo(context, number);
		if (contactInfo != null)
			contactInfo.setShortName(contactInfo.getName());
		return contactInfo;
	}

}

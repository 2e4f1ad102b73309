package com.ralbezo.util.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.model.Contact;
import com.ralbezo.model.Contact2;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Contacts access through ContactsContract. A sorting value of 2 selects DISPLAY_NAME_ALTERNATIVE,
 * the family-name-first form, everywhere else DISPLAY_NAME. Commas are removed from names because
 * formatContact ends each entry with a comma.
 */
public class AndroidV2ContactsAccessor implements ContactsAccessor {
	private static final String TAG = AndroidV2ContactsAccessor.class.getCanonicalName();
	
	@Override
	public void addContact(Context ctx, String name, String[] phones) throws OperationApplicationException, RemoteException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// Null account type and name create a raw contact that belongs to no sync account.
		ops.add(ContentProviderOperation.newInsert(
				ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());

		// Back reference 0 resolves to the raw-contact id produced by the first operation in this
		// batch, so that insert must stay at index 0; every later data row hangs off it.
		ops.add(ContentProviderOperation
				.newInsert(
						ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
						name).build());

		
		// An empty phones array still creates the contact with just its name row.
		for (String phone : phones) {
			ops.add(ContentProviderOperation
					.newInsert(
							ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							phone)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
					.build());
		}
		
		// Asking the Contact provider to create a new contact
		ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}
	
	@Override
	public Vector getContacts(Context inContext, boolean buzz, int sorting) {
		ContentResolver cr = inContext.getContentResolver();
		
		/*affected field while sorting contacts list (2 sorts by last name) */
		String SORT_FIELD = (sorting == 2) ? ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE : ContactsContract.Contacts.DISPLAY_NAME;
		
		/*to get name without buzz in it*/
		String buzzname = inContext.getString(R.string.ralbezo_buzz_msg);
		
		Vector outVector = new Vector();
		//Get all contacts having a phone number
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1", null,
				SORT_FIELD + " COLLATE LOCALIZED ASC");
		int id_col = cur.getColumnIndex(ContactsContract.Contacts._ID);
		int name_col = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		contactsLoop:
		while (cur.moveToNext()) { 
			String name = "";
			String lastname = "";
			// Starts with empty names; a contact with no structured-name row keeps them empty but
			// is still returned if it has a valid number.
			Contact2 contact = new Contact2(lastname,name);
			String id = cur.getString(id_col);
			String disp_name = cur.getString(name_col);
			
			//Get all names (for current contact!!!!)
			String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] params = new String[] {
					id,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
			};
			 
			// For structured-name rows DATA2 is the given name and DATA3 the family name.
			Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI,
					new String[] {
					        ContactsContract.Data.DATA2,
					        ContactsContract.Data.DATA3
					}, where, params, null);
			while (nameCur.moveToNext()) { //should loop once!
				
				String contactName = nameCur.getString(0); //name
				
				// Jumping to the next contact bypasses the close after this loop, so the name
				// cursor is closed here first.
				if (disp_name.equals(buzzname) && !buzz) { //skip the whole contact if not buzz and its name is buzz text
					nameCur.close();
					continue contactsLoop;
				}
				lastname = nameCur.getString(1); // last name
				contact.setName(contactName);
				contact.setLastName(lastname);
			}
			nameCur.close(); //close first sub cursor after get names
			
			
			/*
			 * Get all phone numbers.
			 */
			Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER},
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " +  id, null, null);
			
			while (pCur.moveToNext()) { //loop throw all phones of current contact
				String phone = pCur.getString(0);
				try {
					if (Util.isValidNumber(phone)) { //if is valid
						contact.addPhoneNumber(Util.cleanNumber(phone));
						// The Contact2 instance is added once, on its first valid number; later
						// valid numbers are added to the same instance.
						if (outVector.isEmpty() || outVector.lastElement() != contact) {
							outVector.add(contact);
						}
					}
				} catch (RalbezoException e) {
					// invalid numbers are skipped
				}
			}
			pCur.close();
			
		}
		cur.close();
		return outVector;
	}
	
	@Override
	public Vector getContactNumbers(Context context,boolean buzz, int sorting) {
		Cursor cu = null;
		try {
			/*affected field while sorting contacts list */
			String SORT_FIELD = (sorting == 2) ? ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE : ContactsContract.Contacts.DISPLAY_NAME;

			// One result entry per phone row, so a contact with several numbers yields several
			// entries. Column indices below follow this projection order.
			cu = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] {
							/* see columns of People table*/
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // columns position 0
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,//1
							ContactsContract.CommonDataKinds.Phone.NUMBER,//2
							ContactsContract.CommonDataKinds.Phone.TYPE,//3
							},
							null, null,
							SORT_FIELD + " COLLATE LOCALIZED ASC");
			Vector outVector = new Vector();
			if (cu != null && cu.getCount()>0) {
				RalbezoDatabase db = RalbezoDatabase.getInstance(context);
				db.open();

				String name = null;
				String number = null;
				/*to get name without buzz in it*/
				String buzzname = context.getString(R.string.ralbezo_buzz_msg);
				cu.moveToFirst();
				do {
					try {
						name = cu.getString(0);
						String nameAlt = cu.getString(1);
						int phoneType = cu.getInt(3);
						
						if(name == null) {name="";}
						// Unlike getContacts, the buzz name is matched here case-insensitively and
						// against either name form.
						if(buzz == false && (name.equalsIgnoreCase(buzzname) || buzzname.equalsIgnoreCase(nameAlt))) {
							//skip if not buzz and its name is buzz text
						} else {
							number = cu.getString(2);
							number= Util.cleanNumber(number);
							if (Util.isValidNumber(number)) {
								number = Util.normalizeNumber(number);
								// An already stored contact is reused, but its name and type are
								// overwritten from the address book.
								Contact contact = db.getContactByPhone(number);
								if (contact == null) {	contact = new Contact(number); }
								name = (sorting == 2 && nameAlt != null) ? nameAlt : name;
								contact.name = name.replace(",", "");
								contact.type = phoneType;
								outVector.add(contact);
							}
						}
					} catch (RalbezoException e) {
						// A number rejected by cleaning, validation or normalizing is logged and
						// skipped; the loop goes on with the next row.
						Log.e(TAG, "Number <" + number + "> not valid", e);
					}
				} while (cu.moveToNext());
				
			} else {
				outVector = new Vector(0);
			}
			return outVector;
		} finally {
			if (cu != null) {
				cu.close();
			}
		}
	}

	
	@Override
	public String findNameByNumber(Context context,String number,int sorting) {
		Cursor c = null;
		Cursor cc = null;
		String value = null;
		try {
			// Uri.encode keeps characters such as '#' or '/' in the number from changing the URI's
			// structure.
			Uri phonesUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			c = context.getContentResolver().query( 
					phonesUri,
					new String [] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY},
					null, null, null);
			
			if (c != null && c.getCount()>0) {
				c.moveToFirst();
				value = c.getString(0);
				if(sorting == 2) {
					Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, c.getString(1));
					// The lookup key is resolved to the contact's current URI; any failure from
					// here on ends in the catch, which retries with the suffix search.
					contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), contactUri);
					cc = context.getContentResolver().query(contactUri,new String [] {ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE}, null, null, null);
					logCursor(cc,"conctats");
					if (cc != null && cc.getCount()>0) {
						cc.moveToFirst();
						// The contact row is queried for the alternative display name only.
						String altValue = cc.getString(0);
					
						if (altValue != null) {
							value = altValue.replace(",", "");
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG,"Error during name get:" + (ex != null ? ex.toString() : "ex is null"));
			value=findDisplayNameByNumber(context, number, sorting);
		} finally {
			if (c != null) {
				c.close();
			}
			if (cc != null) {
				cc.close();
			}
		}
		return value;
	}
	
	public String findDisplayNameByNumber(Context context,String number,int sorting) {
		String displayName = null;

		String sortField =  ContactsContract.Contacts.DISPLAY_NAME;
		if(sorting == 2) sortField = ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE;
		
		Cursor c = context.getContentResolver().query( 
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String [] {sortField,ContactsContract.CommonDataKinds.Phone.NUMBER},
				ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
				new String[] {"%" + number},
				null);
		if(c != null) {
			switch(c.getCount()) {
			case 0:
				//no display number
				break;
			case 1:
				//es un solo numero
				c.moveToFirst();
				displayName = c.getString(0).replace(",", "");
				break;
			default:
				//piu di un nome per il numero... MALE
				c.moveToFirst();
				String currNum;
				do { 
					currNum = c.getString(1);
					currNum = Util.digitsOnly(currNum);
					if(currNum.equals(Util.digitsOnly(number)) || currNum.equals(number)) {
						displayName = c.getString(0).replace(",", "");//convert sctring to remove "," character
						// This break leaves the do-while, not the switch; with no row matching,
						// displayName stays null.
						break;
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return displayName;
	}
	
	@Override
	public List getBuzzNumbers(Context context) {
		String NAME_STRING = context.getString(R.string.ralbezo_buzz_msg);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ? OR " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE + " = ?",
				new String[] {NAME_STRING,NAME_STRING},
				null);
			
			List numbers = new ArrayList();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// Numbers are returned as stored, without cleaning or normalizing; no match
					// gives an empty list.
					numbers.add(cursor.getString(0));
				} while(cursor.moveToNext());
			} else {
				numbers = new ArrayList(0);
			}
			return numbers;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Iterate a cursor and write in log.i the view of the status of that cursor.
	 */
	private void logCursor(Cursor cu, String tag) {
		// Precondition: cu is not null. Leaves the cursor past its last row, so callers move to
		// the first row again before reading.
		if (!(cu.getCount()>0)) return;
		cu.moveToFirst();
		
		String[] keys = cu.getColumnNames();
		int counter = 0;
		do {
			for (String key : keys) {
				Log.i(tag + " " + counter, key + ": " + cu.getString(cu.getColumnIndex(key)));
			}
			counter++;
		} while(cu.moveToNext());
	}
	
	@Override
	public Cursor queryContacts(Context context, CharSequence constraint,String filterValue) {
		/*columns returned for each phone*/
	    String[] PROJECTION = new String[] {
	    		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
	    		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,
	    		ContactsContract.CommonDataKinds.Phone.NUMBER,
	    		ContactsContract.CommonDataKinds.Phone.TYPE,
	    		ContactsContract.CommonDataKinds.Phone._ID,
	        };
	    
	    int sorting = PreferenceStore.getInt(context, "contacts_sort_order", 2);
		/*affected field while sorting contacts list */
		String SORT_FIELD = (sorting == 2) ? ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE : ContactsContract.Contacts.DISPLAY_NAME;
	    
	    String selection = null;
	    String[] selectionArgs = null;
	    // The constraint only switches filtering on; the pattern itself comes from filterValue.
	    if (constraint != null) {
	        StringBuilder buffer = new StringBuilder();
	        // GLOB is case-sensitive, so both the name and the pattern are upper-cased. "*x*"
	        // matches x anywhere. Only DISPLAY_NAME is filtered, whatever the sort order.
	        buffer.append("UPPER(");
	        buffer.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	        buffer.append(") GLOB ?");
	        buffer.append("OR ");
	        buffer.append(ContactsContract.CommonDataKinds.Phone.NUMBER);
	        buffer.append(" GLOB ?");
	        selection = buffer.toString();
	        selectionArgs = new String[] {"*"+filterValue.toUpperCase()+"*","*"+filterValue.toUpperCase()+"*"};
	    }

	    Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	    Cursor cursor = context.getContentResolver().query(contentUri,PROJECTION,selection, selectionArgs,SORT_FIELD + " COLLATE LOCALIZED ASC");
	    // The caller owns and must close this cursor. formatContact and bindView read columns 0 to
	    // 2 of this projection by index.
	    return cursor;
	}
	
	@Override
	public String formatContact(Context context,Cursor cursor,String result, String constraint) {
		StringBuffer buffer = new StringBuffer();
        buffer.append(result);
        int sorting = PreferenceStore.getInt(context, "contacts_sort_order", 2);
        if(sorting == 2) {
        	// Appends "Name <number>," to result, e.g. result "Rossi Mario <3331>," becomes "Rossi
        	// Mario <3331>,Bianchi Luca <3332>," before constraint is added.
        	buffer.append(cursor.getString(1).replace(",", "")); buffer.append(" <");buffer.append(Util.cleanNumber(cursor.getString(2)));buffer.append(">,");
        } else {
        	buffer.append(cursor.getString(0).replace(",", "")); buffer.append(" <");buffer.append(Util.cleanNumber(cursor.getString(2)));buffer.append(">,");
        }
        buffer.append(constraint);
        return buffer.toString();
	}

	@Override
	public void bindView(Context context, TextView nameTv, TextView numberTv,Cursor cursor) {
		int sorting = PreferenceStore.getInt(context, "contacts_sort_order", 2);
        if(sorting == 2){
        	nameTv.setText(cursor.getString(1).replace(",", ""));
        } else {
        	nameTv.setText(cursor.getString(0).replace(",", ""));
        	}
        numberTv.setText("("+Util.cleanNumber(cursor.getString(2))+")");
	}

	@Override
	public void deleteContact(Context context, String name) {
		// Deletes every raw contact whose primary display name equals name exactly.
		context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY+"=?", new String[]{name});
		
	}
	@Override
	public ContactInfo getContactInfo(Context context, String phoneNumber) {
		ContactInfo info=new ContactInfo();
		String name=null;
		int sorting = PreferenceStore.getInt(context, "contacts_sort_order", 2);
		Cursor c = null;
		Cursor cc=null;
		try {
			/*query the filter returning phone lookups for each phone number*/
			Uri phonesUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			c = context.getContentResolver().query( 
					phonesUri,
					new String [] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY,ContactsContract.PhoneLookup.PHOTO_ID},
					null, null, null);
			
			if (c != null && c.getCount()>0) {
				
				/*get the lookup key*/
				c.moveToFirst();
				name=c.getString(0);
				info.setName(name);
				info.setPhotoId(c.getInt(2));
				Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, c.getString(1));
				contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), contactUri);
				info.setContactUri(contactUri);
				/*get the contact display name*/
				if(sorting == 2) {
					cc = context.getContentResolver().query(contactUri,new String [] {ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE}, null, null, null);
					if (cc != null && cc.getCount()>0) {
						cc.moveToFirst();
						name = cc.getString(0);
						
						if(name != null) {
							name=name.replace(",", "");
							info.setName(name);
						}
					}
				}
			} else {
				// Null means no contact matched; after an exception the info is still returned,
				// holding only the suffix-search name.
				return null;
			}
		} catch (Exception ex) {
			Log.e(TAG,"Error during name get:" + (ex != null ? ex.toString() : "ex is null"));
			info.setName(findDisplayNameByNumber(context, phoneNumber, sorting));
		} finally {
			if (c != null) {
				c.close();
			}
			if (cc != null) {
				cc.close();
			}
		}
		return info;
	}
	@Override
	public InputStream openPhoto(Context context,  ContactInfo info) {
		Uri contactUri=info.getContactUri();
		if(contactUri==null) return null;
		// Returns null when the contact has no photo.
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);  
		return input;
	}
	@Override
	public ContactInfo lookupContact(Context context, String phoneNumber){
		ContactInfo info=new ContactInfo();
		int sorting = PreferenceStore.getInt(context, "contacts_sort_order", 2);
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			/*query the filter returning phone lookups for each phone number*/
			Uri phonesUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			cursor = context.getContentResolver().query( 
					phonesUri,
					new String [] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY,ContactsContract.PhoneLookup.PHOTO_ID},
					null, null, null);
			
			if (cursor != null && cursor.getCount()>0) {
				
				/*get the lookup key*/
				cursor.moveToFirst();
				info.setName(cursor.getString(0));
				info.setPhotoId(cursor.getInt(2));
				Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, cursor.getString(1));
				contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), contactUri);
				info.setContactUri(contactUri);
				//get contact id
				Cursor temp=context.getContentResolver().query(contactUri,new String [] {ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE,ContactsContract.Contacts._ID}, null, null, null);
				logCursor(temp,"temp");
				String id=null;
				String nickname=null;
				String lastname=null;
				if (temp != null && temp.getCount()>0) {
					temp.moveToFirst();
					 // Column 1 is _ID; it keys the structured-name query below.
					 id=String.valueOf(temp.getInt(1));
					
					// Nome e Cognome
					String where = ContactsContract.Data.CONTACT_ID + " = ? AND "+ ContactsContract.Data.MIMETYPE + " = ?";
					String[] params = new String[] {
							id,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
					};
					  
					Cursor nameCur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
							new String[] {
							        ContactsContract.Data.DATA2,
							        ContactsContract.Data.DATA3
							}, where, params, null);
					if (nameCur!= null && nameCur.getCount()>0) {
						nameCur.moveToFirst();
						nickname=nameCur.getString(0);
						lastname = nameCur.getString(1); // last name
					}
					if (nameCur != null) {
						nameCur.close();
					}
				}
				if (temp != null) {
					temp.close();
				}
				//SetShortName
				if(nickname!=null && lastname!=null){
					// With family name "Rossi" and given name "Mario", sorting 2 gives "Rossi M.",
					// otherwise "Mario R.". An empty name makes charAt throw, which ends in the
					// catch fallback.
					if(sorting == 2) {
						StringBuffer buffer=new StringBuffer(); 
						buffer.append(lastname);
						buffer.append(" ");
						buffer.append(nickname.toUpperCase().charAt(0));
						buffer.append('.');
						info.setShortName(buffer.toString());
					} else {
						StringBuffer buffer=new StringBuffer(); 
						buffer.append(nickname);
						buffer.append(" ");
						buffer.append(lastname.toUpperCase().charAt(0));
						buffer.append('.');
						info.setShortName(buffer.toString());
					}
				} else if(nickname!=null){
					info.setShortName(nickname);
				} else {
					info.setShortName(lastname);
				}
			}else {
				return null;
			}
		} catch (Exception ex) {
			Log.e(TAG,"Error during name get:" + (ex != null ? ex.toString() : "ex is null"));
			info.setName(findDisplayNameByNumber(context, phoneNumber, sorting));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
		}
		return info;
	}
}

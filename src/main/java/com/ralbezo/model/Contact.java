/*
 * Models an address-book contact with its phone number, carrier and Ralbezo flags. It is stored
 * through toContentValues and loadFromCursor and sent as a request payload through getParameters.
 * Two contacts are equal when their phone strings match.
 */
package com.ralbezo.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralbezo.net.Payload;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Modella il contatto di un utente della rubrica
 * 
 */
public class Contact extends Payload implements Serializable{
	public static byte STATE_UNKNOWN = -1;
	public static byte STATE_NO = (byte)0;
	public static byte STATE_YES = (byte)1;
	
  public int contactId = -1;
	/**
	 * Only the String constructor normalizes this with Util.normalizeNumber; loadFromCursor
	 * assigns the stored value as it is.
	 */
	private String phone = "";
	public int carrierId = -1;
	public boolean isRalbezo = false;
	public boolean analyzed = false;	
	public boolean isSelected = false;

    public String name = "";
    public int type;
    public long timestamp = -1;

	public Contact() {
		super();
	}
	
	public Contact(String phone) {
		super();
    // A contact built from a phone number gets id 0, unlike the -1 left by the no-argument
    // constructor.
    contactId = 0;
		this.phone = Util.normalizeNumber(phone);		
  }

	/**
	 * contactId, type, timestamp and isSelected are not written. The id is read back as column 0
	 * in loadFromCursor.
	 */
	public ContentValues toContentValues() {
            ContentValues vals = new ContentValues();
            vals.put("phone", phone);
            vals.put("carrier_id", carrierId);
            vals.put("is_ralbezo", isRalbezo ? 1 : 0);
            vals.put("analyzed", analyzed ? 1 : 0);
            vals.put("name", name);

            return vals;
	}

	public void loadFromCursor(Cursor cursor) {
		contactId = cursor.getInt(0);
		phone = cursor.getString(1);
		carrierId = cursor.getInt(2);
		isRalbezo = cursor.getInt(3) == 1;
		analyzed = cursor.getInt(4) == 1;
        name = cursor.getString(5);
	}

	public String getPhone() {
		return phone;
	}


    /**
     * The request parameters of this contact
     * @return The request parameters of this contact
     */
    @Override
    public Hashtable getParameters() {
        Hashtable params;
        if (Util.isEmpty(name)) {
            // send an hashtab of length 1, if the contact has no name
            params = new Hashtable(1);
        } else {
            params = new Hashtable(2);
            params.put("", name);
        }
        // The number is sent through Util.formatNumber, while the phone field keeps the form it
        // was set with.
        params.put("", Util.formatNumber(phone));
        return params;
    }
    
    
    @Override
    public boolean equals(Object obj) {
    	if (obj instanceof Contact) {
    		// Compares phone strings only; an argument that is not a Contact falls back to
    		// Payload's equals.
    		return ((Contact)obj).getPhone().equals(phone);
    	}
    	return super.equals(obj);
    }
}

/*
 * Holds a saved recipient's name, number, type and custom flag, mapped to and from a database row.
 * The id is read from column 0 but is never written back.
 */
package com.ralbezo.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Recipient {
	
	private String name;
	private String number;
	private boolean isCustom;
	private int id;
	private int type;
	
	public Recipient(String name, String number, boolean isCustom, int type){
		this.name = name;
		this.number =  number;
		this.isCustom = isCustom;
		this.type = type;
	}

	public Recipient() {
	}
	
	
	public String getName() {
		return name;
	}
	public String getNumber() {
		return number;
	}	
	public int getType() {
		return type;
	}

	public void loadFromCursor(Cursor cursor) {
		id = (int) cursor.getInt(0);
		name = cursor.getString(1);
		number = cursor.getString(2);
		type = (int)cursor.getInt(3);
		// Any nonzero stored value counts as custom, while toContentValues always writes 1 or 0.
		isCustom = cursor.getInt(4) != 0;
	}
	
	public boolean isCustom() {
		return isCustom;
	}
	
	public ContentValues toContentValues() {
		ContentValues vals = new ContentValues();
		vals.put("name", name);
		vals.put("number", number);
		vals.put("type", type);
		vals.put("", isCustom ? 1 : 0);
		return vals;
	}
	
	
	@Override
	public String toString() {
		return "name:  " + name + " number: " + number;
	}
	

}

/*
 * Maps one row of sent-message counts (recipient, account id, timestamp, count) to and from the
 * database. getContentValues writes by column name, and initializeBy looks up each column by name,
 * so cursor column order does not matter. The id is set only when read back.
 */
package com.ralbezo.structure;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

/**
 * Entity che rappresenta la tabella dei messaggi inviati nel counter
 *
 */
public class CounterMessage {

	public int id;
	public String recipient;
	public long accountId;
	public long date;
	public int count;
	
	public CounterMessage(){
		super();
	}
	
	/**
	 * A new record starts with count 1; the two-argument form stamps it with the current time in
	 * milliseconds.
	 */
	public CounterMessage(final String recipient, final long accountId, final long date) {
		super();
		this.recipient = recipient;
		this.accountId = accountId;
		this.count = 1;
		this.date = date;
	}
	
	public CounterMessage(final String recipient, final long accountId) {
		this(recipient, accountId, new Date().getTime());
	}
	
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("recipient", this.recipient);
		values.put("account_id", this.accountId);
		values.put("date", this.date);
		values.put("count", this.count);
		return values;
	}

	public void initializeBy(Cursor c) {
		this.id = c.getInt(c.getColumnIndex(""));
		this.recipient = c.getString(c.getColumnIndex("recipient"));
		this.accountId = c.getLong(c.getColumnIndex("account_id"));
		this.date = c.getLong(c.getColumnIndex("date"));
		this.count = c.getInt(c.getColumnIndex("count"));
	}
	
}

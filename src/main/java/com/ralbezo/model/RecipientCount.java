/*
 * Counts uses of a recipient for an account, together with a date; a new instance built from
 * values starts at count 1. Unlike the other records, loadFromCursor finds each column by name, so
 * the column order in the query does not matter.
 */
package com.ralbezo.model;

import android.content.ContentValues;
import android.database.Cursor;

public class RecipientCount {
    public int dbId;
    public String recipient;
    public long accountId;
    public int count;
    public long date;

    public RecipientCount() {
    }

    public RecipientCount(String recipient, long accountId, long date) {
        super();
        this.recipient = recipient;
        this.accountId = accountId;
        this.count = 1;
        this.date = date;
    }

    /**
     * dbId is not written.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("recipient", recipient);
        values.put("account_id", accountId);
        values.put("date", date);
        values.put("count", count);

        return values;
    }

    /**
     * getColumnIndex returns -1 for an absent column, which makes the read that follows fail.
     */
    public void loadFromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("");
        dbId = cursor.getInt(index);

        index = cursor.getColumnIndex("recipient");
        recipient = cursor.getString(index);

        index = cursor.getColumnIndex("account_id");
        accountId = cursor.getLong(index);

        index = cursor.getColumnIndex("date");
        date = cursor.getLong(index);

        index = cursor.getColumnIndex("count");
        count = cursor.getInt(index);

    }
}

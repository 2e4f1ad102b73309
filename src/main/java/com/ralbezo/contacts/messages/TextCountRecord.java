/*
 * Holds a text with a usage count. toContentValues stores it, and loadFromCursor restores it by
 * reading id, count and text by position in that order. The id is set only from a cursor and is
 * not written back.
 */
package com.ralbezo.contacts.messages;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class TextCountRecord implements Serializable {

    private int dbId;

    private String text;

    private int count;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getDbId() {
        return dbId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("text", text);
        values.put("count", count);

        return values;
    }

    public void loadFromCursor(Cursor cursor) {
        int index = 0;
        dbId = cursor.getInt(index++);
        count = cursor.getInt(index++);
        text = cursor.getString(index);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}

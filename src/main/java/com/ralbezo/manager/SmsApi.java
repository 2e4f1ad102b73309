/*
 * Reads SMS threads from the mms-sms conversations provider, sorted by date newest first, and
 * turns each row into a Conversation via loadFromThreadCursor, with the message count taken from a
 * separate countMessages query per thread. getConversation does the same for the rows matching one
 * thread_id, keeps only the first, and returns null when nothing matches.
 */
package com.ralbezo.manager;

import android.content.Context;
import android.database.Cursor;

import com.ralbezo.contacts.messages.Conversation;

import java.util.ArrayList;

/**
 * Helper class for retrieving SMS data from the phone for version 4 or lower
 */
public class SmsApi extends PhoneSmsApi {
	
	public SmsApi(Context context) {
		super(context);
		// TAG is a static field of PhoneSmsApi, so this assignment replaces the tag used by every
		// instance, not only this one.
		this.TAG=SmsApi.class.getCanonicalName();
	}
	
	/** @return list of conversations of type "Conversation" in phone db */
	@Override
	public ArrayList getConversations() {
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(CONVERSATIONS_URI, new String [] {"thread_id","address","date","body","read"}, null, null, "date desc");
			int count = cur != null ? cur.getCount() : 0;
			if (cur != null && count > 0) {
				// restituisce l'ultima in ogni thread.
				cur.moveToFirst();
				ArrayList<Conversation> ret = new ArrayList<Conversation>();
				do {
					Conversation c = new Conversation();
					c.loadFromThreadCursor(cur);
					// One extra query per row, so listing N threads costs N+1 queries;
					// countMessages yields 0 when the provider returns no cursor.
					c.messagesCount = countMessages(c.phoneThreadId);
					ret.add(c);
				} while (cur.moveToNext());
				return ret;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Reached when the cursor is null or has no rows, so callers always get a list, never
		// null.
		return new ArrayList<Conversation>(0);
	}

	@Override
	public Conversation getConversation(int conversationId) {
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(CONVERSATIONS_URI, new String [] {"thread_id","address","date","body","read"}, "thread_id = " + conversationId, null, "date desc" );
			int count = cur != null ? cur.getCount() : 0;
			if (cur != null && count > 0) {
				cur.moveToFirst();
				Conversation c = new Conversation();
				c.loadFromThreadCursor(cur);
				c.messagesCount = countMessages(c.phoneThreadId);
				return c;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}
	
}

/*
 * Conversation reader that PhoneSmsApiFactory picks for SDK levels below 5, except an htc_hero on
 * level 3. Threads are read from the mms-sms conversations provider, newest first. Conversation
 * builds itself from each row, and then a separate per-thread query from PhoneSmsApi fills in the
 * message count.
 */
package com.ralbezo.phone;

import android.content.Context;
import android.database.Cursor;

import com.ralbezo.structure.msg.Conversation;

import java.util.ArrayList;

public class DonutPhoneApi extends PhoneSmsApi {

	public DonutPhoneApi(Context context) {
		super(context);
		LOG_TAG 		= DonutPhoneApi.class.getCanonicalName();
	}

	public ArrayList<Conversation> getAllPhoneConversations() {
		ArrayList<Conversation> conv		= null; 
		Cursor cursor 						= null;
		int count							= -1;
		Conversation c						= null;
		
		try {
			cursor = context.getContentResolver().query(CONVERSATION_CONTENT_URI,
					new String[]{"thread_id", "address", "date", "body", "read"},
					null,
					null,
					"date desc");
			// A null cursor and an empty result both give an empty list, never null, so callers
			// can iterate over it without a check.
			count = (cursor == null) ? 0 : cursor.getCount();
			if ( cursor == null || count <= 0 ) {
				return new ArrayList<Conversation>(0);
			}
			cursor.moveToFirst();
			conv = new ArrayList<Conversation>();
			do {
				c = new Conversation();
				c.initializeByPhoneConversationCursor(cursor);
				// One extra provider query runs for each thread, so the cost grows with the number
				// of conversations.
				c.messagesCount = getMessageCountForThread(c.phoneThreadId);
				
				conv.add(c);
			}
			while(cursor.moveToNext());				
		}
		finally {
			if ( cursor != null ) {cursor.close();}
		}		
		
		return conv;
	}

	/**
	 * Only the first row, the newest by the date desc sort, is used. The method returns null when
	 * the provider has no rows for the thread, and it builds the Conversation the same way as the
	 * full listing.
	 */
	@Override
	public Conversation getConversationsByThreadId(int threadID) {
		Conversation c						= null;
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONVERSATION_CONTENT_URI,
					new String[]{"thread_id", "address", "date", "body", "read"},
					"thread_id = "+threadID,
					null,
					"date desc");
			int count = (cursor == null) ? 0 : cursor.getCount();
			if ( cursor == null || count <= 0 ) {
				return null;
			}
			cursor.moveToFirst();
			c = new Conversation();
			c.initializeByPhoneConversationCursor(cursor);
			c.messagesCount = getMessageCountForThread(c.phoneThreadId);
		}
		finally {
			if ( cursor != null ) {cursor.close();}
		}

		return c;
	}
}

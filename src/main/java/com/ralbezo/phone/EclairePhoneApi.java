package com.ralbezo.phone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralbezo.structure.msg.Conversation;

import java.util.ArrayList;

/**
 * Specializzata nel caso di accesso ad un dispositivo Android con livello API 5 o superiore
 *
 */
public class EclairePhoneApi extends PhoneSmsApi {

	public EclairePhoneApi(Context context) {
		super(context);
		LOG_TAG 		= EclairePhoneApi.class.getCanonicalName();
	}

	public ArrayList<Conversation> getAllPhoneConversations() {
		ArrayList<Conversation> conversations	= null; 
		Cursor cursor 							= null;
		Conversation c							= null;
		
		try {
			cursor = context.getContentResolver().query(SMS_CONVERSATION_URI, null, null, null, null);
			
			int count = (cursor == null) ? 0 : cursor.getCount();
			if ( cursor == null || count <= 0 ) {
				return new ArrayList<Conversation>(0);
			}
			cursor.moveToFirst();
			conversations = new ArrayList<Conversation>(count);
			do {
				// Threads for which getConversationDetails returns null, because they are empty or
				// have a null address, are skipped, so the list can end up shorter than count.
				c = getConversationDetails(cursor.getInt(0));
				if ( c != null ) {
					c.lastMessageText 	= cursor.getString(2).trim();
					c.messagesCount 	= cursor.getInt(1);
					
					conversations.add(c);
				}
			}
			while(cursor.moveToNext());				
		}
		finally {
			if ( cursor != null ) {cursor.close();}
		}
		
		return conversations;
	}
	
	/**
	 * The projection is named here, so column 0 is the thread id and column 1 the body of the
	 * first row returned. Returns null for an empty thread or when getConversationDetails gives
	 * null.
	 */
	@Override
	public Conversation getConversationsByThreadId(int threadID) {
		Cursor cursor		 					= null;
		Conversation c							= null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/conversations/"+threadID),
					new String[]{"thread_id", "body"},
					null,
					null,
					null);

			int count = (cursor == null) ? 0 : cursor.getCount();
			if ( cursor == null || count <= 0 ) {
				return null;
			}
			cursor.moveToFirst();
			
			c = getConversationDetails(cursor.getInt(0));
			if ( c != null ) {
				c.lastMessageText 	= cursor.getString(1).trim();
			}
		}
		finally {
			if ( cursor != null ) {cursor.close();}
		}
		
		return c;
	}	
}

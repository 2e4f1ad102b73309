package com.ralbezo.phone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralbezo.structure.msg.Conversation;
import com.ralbezo.util.Util;

import java.util.ArrayList;

/**
 * Specializzata nel caso di accesso ai sms su dispositivi Htc Hero con Sdk 1.5 
 *
 */
public class HtcHeroPhoneApi extends PhoneSmsApi {

	
	public HtcHeroPhoneApi(Context context) {
		super(context);
		
		LOG_TAG = HtcHeroPhoneApi.class.getCanonicalName();
	}

	/**
	 * Reads the newest row of the thread and uses the thread's row count as the message count. Returns null when the
	 * thread is empty or the address is null.
	 */
	protected Conversation getConversationDetails(int id) {
		Cursor cursor 						= null;
		Conversation res					= null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/conversations/"+id),
					new String[]{"date", "address", "read", "body"},
					null,
					null,
					"date desc");
			
			
			if ( cursor == null || cursor.getCount() <= 0 ) {
				return null;
			}
			cursor.moveToFirst();

			res = new Conversation();					
			res.phoneThreadId = id;
			res.hasPhoneMessages = true;
			res.lastMessageDate 	= cursor.getLong(0);
			res.lastMessageText 	= cursor.getString(3);
			res.messagesCount		= cursor.getCount();
			String address 			= cursor.getString(1);
			if ( address == null ) {
				return null;
			}


				/* estraggo dalla virtual-dash il numero di telefono */ 
			try {
				// An address that cannot be parsed as a number is shown as text instead.
				res.recipientOrSenderPhone = Long.parseLong(Util.getPhoneNumberToSendMessage(address));
			}
			catch(Exception e) {
				/* numero non riconosciuto dalla virtual-dash*/
				res.setStringToShowInConversations(address.trim());
			}
			
			res.phoneMessageStillToRead = (cursor.getInt(2) == 1 ? 0 : 1);			
		}
		finally {
			if ( cursor != null ) {cursor.close();}
		}		
		
		return res;
	}
	
	
	/**
	 * DISTINCT in the projection gives one row per thread id, and each thread then costs one more
	 * query.
	 */
	public ArrayList<Conversation> getAllPhoneConversations() {
		ArrayList<Conversation> conversations	= null; 
		Cursor cursor 							= null;
		Conversation c							= null;
		
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/"),
					new String[]{"DISTINCT(thread_id)"},
					null,
					null,
					null);
			
			int count = (cursor == null) ? 0 : cursor.getCount();
			if ( cursor == null || count <= 0 ) {
				return new ArrayList<Conversation>(0);
			}
			cursor.moveToFirst();
			conversations = new ArrayList<Conversation>(count);
			do {
				c = getConversationDetails(cursor.getInt(0));
				if ( c != null ) {				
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

	@Override
	public Conversation getConversationsByThreadId(int threadID) {
		return getConversationDetails(threadID);
	}	
}

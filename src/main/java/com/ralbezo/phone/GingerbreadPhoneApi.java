/*
 * Conversation reader for SDK levels 8 to 10, built from two queries on the mms-sms conversations
 * provider. The first is a simple thread listing with date, count, snippet and read flag. The
 * second is a thread-to-address listing that buildAddressesHashMap turns into a lookup map. Each
 * thread row gets its address from that map, and threads with no mapped address are dropped. Any
 * exception during the load, including a null address cursor, is logged and turns into an empty
 * list.
 */
package com.ralbezo.phone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralbezo.structure.msg.Conversation;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class GingerbreadPhoneApi extends EclairePhoneApi {

	/**
	 * This private constant hides the inherited static LOG_TAG only inside this class. Since the
	 * constructor does not reassign it, inherited methods log under the tag set by the
	 * EclairePhoneApi constructor.
	 */
	private static final String LOG_TAG 				= GingerbreadPhoneApi.class.getCanonicalName();

	private static final Uri CONVERSATIONS_URI 			= Uri.parse("content://mms-sms/conversations");
	private static final Uri ALL_THREADS_URI 			= CONVERSATIONS_URI.buildUpon().appendQueryParameter("simple", "true").build();
	private static final String[] ALL_THREADS_PROJECTION 	= { "_id", "date", "message_count", "snippet", "read", "recipient_ids" };
	
	/**
	 * Instance state that buildAddressesHashMap replaces on each getAllPhoneConversations call. It
	 * maps thread-id strings to address strings.
	 */
	HashMap<String, String> m_AddressHashMap;
	
	public GingerbreadPhoneApi(Context context) {
		super(context);
	}

	public ArrayList<Conversation> getAllPhoneConversations() {
		ArrayList<Conversation> conv		= null; 
		Cursor cPhones						= null;
		Cursor cSplit						= null;
		Conversation conConv				= null;
		
		try {
			cPhones = context.getContentResolver().query(
							ALL_THREADS_URI,
							ALL_THREADS_PROJECTION, 
							null, 
							null, 
							null);
			cSplit = context.getContentResolver().query(
					CONVERSATIONS_URI,
					new String[]{"thread_id", "address"},
					null, 
					null, 
					null);
			
			// This must run before the loop below, which reads m_AddressHashMap for every thread
			// row.
			buildAddressesHashMap(cSplit);
			
			int size = 0;
			if ( cPhones != null ) {
				size = cPhones.getCount(); 
			}
			conv = new ArrayList<Conversation>(size);
			if ( cPhones != null ) {
				while(cPhones.moveToNext()) {
					conConv = new Conversation();
					
					conConv.hasPhoneMessages 		= true;
					conConv.phoneThreadId 			= cPhones.getLong(0);
					conConv.lastMessageDate 		= cPhones.getLong(1);
					conConv.messagesCount  			= cPhones.getInt(2);
					conConv.lastMessageText 		= cPhones.getString(3);
					// A read value of 1 maps to 0 (nothing to read); any other value, such as 0,
					// maps to 1.
					conConv.phoneMessageStillToRead	= (cPhones.getInt(4) == 1 ? 0 : 1);
					// The _id column is read as a string so that it matches the thread_id strings
					// used as map keys.
					final String address = m_AddressHashMap.get(cPhones.getString(0));
					if ( address != null ) {
						try {
							/* estraggo dalla virtual-dash il numero di telefono */ 
							conConv.recipientOrSenderPhone = Long.parseLong(Util.getPhoneNumberToSendMessage(address));
						}
						catch(Exception e) {
							/* numero non riconosciuto dalla virtual-dash*/
							conConv.setStringToShowInConversations(address.trim());
						}
					}
					else {
						/* non presente nella tabella di mapping dei threadId */
						continue;
					}
					
					conv.add(conConv);
				}
			}
		}
		catch(Exception e){
			Log.e(LOG_TAG,"Error reading phone conversation...");
			e.printStackTrace();
			// Returning from the catch still runs the finally block, so both cursors are closed.
			return new ArrayList<Conversation>(0);
		}
		finally {
			if ( cPhones != null ) {cPhones.close();}
			if ( cSplit != null ) {cSplit.close();}
		}
		return conv;
	}

	/**
	 * Throws when the cursor is null, so the caller's catch returns an empty list. When a thread
	 * id appears on several rows, the last row's address wins, because put overwrites the earlier
	 * value.
	 */
	private void buildAddressesHashMap(Cursor cursor) throws Exception {
		if ( cursor == null ) {
			throw new Exception("Unable to build adresses hash map... aborting");
		}
		
		m_AddressHashMap = new HashMap<String, String>(cursor.getCount());
		while(cursor.moveToNext()) {
			m_AddressHashMap.put(cursor.getString(0), cursor.getString(1));
		}
	}
}

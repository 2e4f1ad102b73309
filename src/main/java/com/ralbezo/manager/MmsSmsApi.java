package com.ralbezo.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper class for retrieving SMS/MMS data from the phone for versions 8 -> 10
 */
public class MmsSmsApi extends SmsConversationApi {
	private static final String LOG_TAG = MmsSmsApi.class.getCanonicalName();
	
	/*
	 * i seguenti tre campi sono usati sulla versione 8 > 10 di android
	 */
	private static final Uri MMS_CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");
	/**
	 * Only the summary query carries simple=true. The thread addresses are read separately from
	 * the plain conversations URI.
	 */
	private static final Uri SIMPLE_CONVERSATIONS_URI = MMS_CONVERSATIONS_URI.buildUpon().appendQueryParameter("simple", "true").build();
	private static final String[] CONVERSATION_PROJECTION = { "_id", "date", 
		"message_count", "snippet", "read", "recipient_ids"};
	
	// hashMap per memorizzare gli indirizzi per thread
	HashMap addressByThreadId;
	
	public MmsSmsApi(Context context) {
		super(context);
	}
	
	@Override
	public ArrayList getConversations() {
		Cursor cur = null, cur2=null;
		try {
			cur = context.getContentResolver().query(SIMPLE_CONVERSATIONS_URI, CONVERSATION_PROJECTION, null, null, null);
			// in questo modo costruisco l'array con la lista degli indirizzi 
			// prendendo il dato dal thread
			cur2 = context.getContentResolver().query(MMS_CONVERSATIONS_URI, new String[] {"thread_id","address"}, null, null, null );
			// This must run before the loop, which reads addressByThreadId. If cur2 is null it
			// throws, the catch below takes over and an empty list is returned.
			loadAddresses(cur2);
			int count = cur != null ? cur.getCount() : 0;
			ArrayList<Conversation> ret = new ArrayList<Conversation>(count);
			if (cur != null) {
				while (cur.moveToNext()) {
					Conversation c = new Conversation();
					c.hasPhoneMessages = true;
					c.phoneThreadId = cur.getLong(0);
					c.lastMessageDate = cur.getLong(1);
					c.messagesCount = cur.getInt(2);
					c.lastMessageText = cur.getString(3);
					// il telefono "memorizza i messaggi" e non le conversazioni. Un messaggio: read=1,
					// una non-lettura: read=0. Io assumo che se il messaggio e' non letto allora
					// la conversazione e' anche lei non letta.

					c.phoneMessageStillToRead = ((cur.getInt(4) == 1) ? 0 : 1);

					// The map is keyed by thread_id as a string, so the _id column is read as a
					// string to match. A thread with no address in the map is dropped.
					String address = (String) addressByThreadId.get(cur.getString(0));
					if (address != null) {
						try {
							// prova ad analizzare il recipient per recuperare il numero
							c.recipientPhone = Long.parseLong(Util.cleanPhoneNumber(address));
						} catch (Exception nfe2) {
							// se non riesco a tirar fuori il numero, allora metti il numero
							// in chiaro
							c.setStringToShow(address.trim());
						}
						ret.add(c);
					}
				}
			}
			return ret;
		} catch (Exception e) {
			// qualcosa e' andato male, restituisco una lista vuota
			Log.e(LOG_TAG, "Error reading phone conversation...");
			e.printStackTrace();
			return new ArrayList<Conversation>(0);
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (cur2 != null) {
				cur2.close();
			}
		}
		
	}
	
	/*
	 * metodo che carica l'hashmap con gli indirizzi dal database dei messaggi
	 * su mms-sms
	 */
	private void loadAddresses(Cursor cur) throws Exception {
		if (cur == null) {
			throw new Exception("Unable to build adresses hash map... aborting");
		}
		// The map is rebuilt on every getConversations call. The row count only sizes it.
		addressByThreadId = new HashMap(cur.getCount());
			while (cur.moveToNext()) {
				// If a thread has several rows, the address read last for that thread is the one
				// kept.
				addressByThreadId.put(cur.getString(0), cur.getString(1));
			}
	}
	
}

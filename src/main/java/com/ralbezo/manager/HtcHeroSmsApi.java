package com.ralbezo.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.util.Util;

import java.util.ArrayList;

/**
 * Conversation access for the htc_hero product on API level 3. Each thread is built with its own
 * query on the sms provider.
 */
public class HtcHeroSmsApi extends PhoneSmsApi {

	public HtcHeroSmsApi(Context context) {
		super(context);
		this.TAG=HtcHeroSmsApi.class.getCanonicalName();
	}

	@Override
	public ArrayList getConversations() {
		Cursor cur = null;
		try {
			// DISTINCT(thread_id) gives one row per thread. Each row then costs one more query in
			// loadConversation.
			cur = context.getContentResolver().query(Uri.parse("content://sms/"), new String [] {"DISTINCT(thread_id)"}, null, null, null);
			int count = cur != null ? cur.getCount() : 0;
			if (cur != null && count > 0) {
				cur.moveToFirst();
				ArrayList<Conversation> ret = new ArrayList<Conversation>(count);
				do {
					Conversation c = loadConversation(cur.getInt(0));
					// Threads with no rows or no address come back null and are left out, so the
					// list can be shorter than count.
					if (c != null) {
						ret.add(c);
					}
				} while (cur.moveToNext());
				return ret;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return new ArrayList<Conversation>(0);
	}

	@Override
	public Conversation getConversation(int conversationId) {
		return loadConversation(conversationId);
	}

	@Override
	protected Conversation loadConversation(int conversationId) {
		Cursor cur = null;
		try {
			Uri uri = Uri.parse("content://sms/conversations/" + conversationId);
			
			// se la query sugli sms fallisce, esce e restituisce null
			cur = context.getContentResolver().query(uri, new String [] 
			                  {"date","address","read","body","COUNT(*)"}, null, null, "date desc");
			if (cur == null){
				return null;
			}
			if (cur.getCount() <= 0) {
				return null;
			}
			// Columns are read by their position in the projection: 0 date, 1 address, 2 read, 3
			// body, 4 COUNT(*).
			cur.moveToFirst();
			Conversation c = new Conversation();
			c.phoneThreadId = conversationId;
			c.hasPhoneMessages = true;
			c.lastMessageDate = cur.getLong(0);
			c.lastMessageText = cur.getString(3);
			c.messagesCount = cur.getInt(4);
			// l'indirizzo puo' essere null: in quel caso la conversazione viene scartata
			String recipient = cur.getString(1);
			if (recipient != null) {
				try {
					// prova ad analizzare il recipient per recuperare il numero
					c.recipientPhone = Long.parseLong(Util.cleanPhoneNumber(recipient));
				} catch (Exception nfe) {
					// se non riesco a tirar fuori il numero, allora metti il
					// numero in chiaro
					c.setStringToShow(recipient.trim());
				}
			} else {
				return null;
			}
			
			// il telefono "legge" i messaggi e non le conversazioni. Un messaggio: read=1,
			// una non-lettura: read=0. Io assumo che se il messaggio e' non letto allora
			// la conversazione e' anche lei non letta.
			
			c.phoneMessageStillToRead = ((cur.getInt(2) == 1) ? 0 : 1);
			return c;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

}

/*
 * Lists SMS threads from the sms conversations provider: each summary row supplies a thread id,
 * loadConversation from PhoneSmsApi builds the Conversation, and this class adds the snippet and
 * message count from columns 2 and 1 of that row. getConversation reads thread_id and body for one
 * thread and lets loadConversation fill the rest.
 */
package com.ralbezo.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralbezo.contacts.messages.Conversation;

import java.util.ArrayList;

/**
 * Helper class for retrieving SMS/MMS data from the phone for versions 5 and later, except 8 -> 10
 */
public class SmsConversationApi extends PhoneSmsApi {
	public SmsConversationApi(Context context) {
		super(context);
		this.TAG=SmsConversationApi.class.getCanonicalName();
	}

	@Override
	public ArrayList getConversations() {
		Cursor cur = null;
		try {
			// The projection is null, so column positions 0, 1 and 2 read below follow the
			// provider's default column order.
			cur = context.getContentResolver().query(SMS_CONVERSATIONS_URI, null, null, null, null);
			int count = cur != null ? cur.getCount() : 0;
			if (cur != null && count > 0) {
				cur.moveToFirst();
				ArrayList<Conversation> ret = new ArrayList<Conversation>(count);
				do {
					// Threads for which loadConversation returns null, such as those with no rows
					// or a null address, are skipped, so the list can be shorter than count.
					Conversation c = loadConversation(cur.getInt(0));
					if (c != null) {
						String snippet = cur.getString(2);
						c.lastMessageText = snippet != null ? snippet.trim() : "";
						c.messagesCount = cur.getInt(1);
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
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Uri.parse("content://sms/conversations/" + conversationId), new String [] {"thread_id","body"}, null, null, null);
			int count = cur != null ? cur.getCount() : 0;
			if (cur != null && count > 0) {
				cur.moveToFirst();
				Conversation c = loadConversation(cur.getInt(0));
				if (c != null) {
					c.lastMessageText = cur.getString(1).trim();
					return c;
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}
}

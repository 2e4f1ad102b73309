/*
 * Base class for reading and changing the device's SMS store through Android content providers.
 * Subclasses decide how conversations are listed and how one is found by thread id. The methods
 * here read the messages of a thread, delete messages, update read flags, find a thread by address
 * and insert sent or received messages. The unread counts are built on top of the subclass
 * listing. Most public methods are synchronized on the instance, which matters because
 * PhoneSmsApiFactory hands out one shared instance.
 */
package com.ralbezo.phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralbezo.structure.msg.Conversation;
import com.ralbezo.structure.msg.Message;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class PhoneSmsApi {
	
	/**
	 * Ottiene l'uri di accesso alle pseudo-conversation, 
	 * cioe' l'insieme di tutti i sms + mms
	 */
	public static final Uri MMS_SMS_CONTENT_URI 		= Uri.parse("content://mms-sms/");
	/**
	 * Ottiene l'uri per ricavare il threadId per una determinata persona
	 */
	public static final Uri THREAD_ID_CONTENT_URI 		= Uri.withAppendedPath(MMS_SMS_CONTENT_URI, "threadID");
	/**
	 * Ottiene l'uri per le interrogazioni sulle conversation (pseudo) 
	 */
	public static final Uri CONVERSATION_CONTENT_URI 	= Uri.withAppendedPath(MMS_SMS_CONTENT_URI, "conversations");
	/**
	 * Ottiene l'uri per le interrogazioni sugli sms (tutti) 
	 */
	public static final Uri SMS_CONTENT_URI				= Uri.parse("content://sms");
	/**
	 * Ottiene l'uri per le interrogazioni sulla inbox degli sms
	 */
	public static final Uri SMS_INBOX_CONTENT_URI		= Uri.withAppendedPath(SMS_CONTENT_URI,"inbox");
	/**
	 * Ottiene l'uri per le interrogazioni sui messaggi inviati
	 */
	public static final Uri SMS_SENT_CONTENT_URI		= Uri.withAppendedPath(SMS_CONTENT_URI,"sent");
	/**
	 * Ottiene l'uri per le repliche interrogazioni sulle conversation 
	 */
	public static final Uri SMS_CONVERSATION_URI		= Uri.parse("content://sms/conversations/");

	
	/**
	 * Supplies the ContentResolver that every query, update, insert and delete goes through.
	 */
	protected Context context;
	
	/**
	 * Static, so it is shared by all instances. Subclass constructors reassign it, and the most
	 * recently constructed variant sets the tag used by every method here.
	 */
	protected static String LOG_TAG = PhoneSmsApi.class.getCanonicalName();
	
	
	public PhoneSmsApi(Context context) {
		this.context = context;
	}

	/**
	 * getNextUnreadConversaton and getConversationWithMsgToReadCount iterate this result directly,
	 * so implementations must return an empty list rather than null.
	 */
	public abstract ArrayList<Conversation> getAllPhoneConversations();
	
	public abstract Conversation getConversationsByThreadId(int threadID);
	
	protected int getMessageCountForThread(long threadId) {		
	
		int count							= 0;
		Cursor cursorLocal					= null;
		
		try {
			cursorLocal = context.getContentResolver().query(Uri.parse("content://sms/conversations/"+threadId),
					 null,
					 null,
					 null,
					 "date desc");
			
			if ( cursorLocal == null ) {
				return 0;
			}
			count = cursorLocal.getCount();
		}
		finally {
			if ( cursorLocal != null ) {cursorLocal.close();}
		}
		
		return count;
	}

	/**
	 * Returns the thread's SMS oldest first. If onlyLastLimit is nonzero and no larger than the
	 * row count, only the last onlyLastLimit rows are read. For example, with 10 rows and a limit
	 * of 3 the cursor starts at position 7 and reads rows 7, 8 and 9. A limit of 0, or one above
	 * the count, reads every row.
	 */
	public synchronized ArrayList<Message> getMessagesForThreadId(int threadId, final int onlyLastLimit) {
		System.currentTimeMillis();
		String selection 	= String.format("thread_id = %s", threadId);
		Cursor cursor 		= null;	
		
		try {
			cursor = context.getContentResolver().query(SMS_CONTENT_URI,
					new String[]{"_id", "address", "date", "body", "read", "type"},
					selection,
					null,
					"date asc");
	
			int count = (cursor == null) ? 0 : cursor.getCount();
			if ( cursor == null || count <= 0 ) {
				return new ArrayList<Message>(0);
			}
			final ArrayList<Message> messages;
			if ( onlyLastLimit != 0 && count >= onlyLastLimit ) {
				cursor.moveToPosition(count-onlyLastLimit);
				messages = new ArrayList<Message>(onlyLastLimit);
			}
			else {
				cursor.moveToFirst();
				messages = new ArrayList<Message>(count);
			}
			
			do {
				Message m = new Message();
				m.initializeByPhoneMessage(cursor);
				messages.add(m);
			}
			while(cursor.moveToNext());
			
			return messages;
		}
		finally {
			if ( cursor!=null ) {cursor.close();}
		}
	}

	/**
	 * Deletes every SMS row whose thread_id matches.
	 */
	public synchronized void deleteThreadById(int threadId) {
		context.getContentResolver().delete(SMS_CONTENT_URI, "thread_id ="+ threadId, null);
	}


	public synchronized void deleteAll() {
		context.getContentResolver().delete(SMS_CONTENT_URI, null, null);
	}

	/**
	 * The message is marked read first and then deleted by its id URI. Ids of zero or less do
	 * nothing.
	 */
	public synchronized void deleteMessage(long messageId, long threadId) {
		if ( messageId>0 ) {
			setMessageRead(messageId);
			
			Uri deleteUri = Uri.withAppendedPath(SMS_CONTENT_URI, String.valueOf(messageId));
			context.getContentResolver().delete(deleteUri, null, null);
		}	
	}	
	
	/**
	 * Only rows that are still unread (read = 0) in the thread are updated. Failures are logged
	 * and swallowed, and thread ids of zero or less are ignored.
	 */
	public synchronized void setThreadRead(long threadId) {
		Log.i(LOG_TAG,"setThreadRead");
		if ( threadId > 0 ) {
			final ContentValues values = new ContentValues(1);
			values.put("read", 1);
			try {
				context.getContentResolver().update(
						ContentUris.withAppendedId(CONVERSATION_CONTENT_URI, threadId),
						values, "read = 0", null);
			} 
			catch (Exception e) {
				Log.e(LOG_TAG,"error marking thread read");
			}
		}		
	}

	/**
	 * Ids of zero or less are ignored, and update failures are only logged.
	 */
	public synchronized void setMessageRead(long messageId) {
		if ( messageId > 0 ) {
			final ContentValues values = new ContentValues(1);
			values.put("read", 1);
			final Uri messageUri = Uri.withAppendedPath(SMS_CONTENT_URI, String.valueOf(messageId));
			
			try {
				context.getContentResolver().update(messageUri, values, null, null);
			}
			catch (Exception e) {
				Log.e(LOG_TAG,e.getMessage());
			}
		}
	}	
	
	/**
	 * Queries the threadID URI with the address as its recipient parameter and takes _id from the
	 * first row. Returns 0 for a null address, a null cursor or an empty result.
	 */
	public synchronized long findThreadIdFromAddress(String address) {
		if (address == null) {
			return 0;
		} else {
			final String THREAD_RECIPIENT_QUERY = "recipient";
			Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
			uriBuilder.appendQueryParameter(THREAD_RECIPIENT_QUERY, address);
	
			long threadId = 0;
			Cursor cursor = context.getContentResolver().query(
					uriBuilder.build(), new String[] {
					"_id" }, null, null, null);
	
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						threadId = cursor.getLong(0);
					}
				} finally {
					cursor.close();
				}
			}
			return threadId;
		}
	}

	
	/**
	 * Inserts into the sent box with type 2 and the current time; no read value is set here.
	 */
	public synchronized void saveMessage( String message, String address ) {
		ContentValues cv = new ContentValues();
		cv.put("type", 2); // messaggi inviati
		cv.put("date", new Date().getTime());
		cv.put("address", address);
		cv.put("body", message);
		context.getContentResolver().insert(SMS_SENT_CONTENT_URI, cv);
	}

	
	/**
	 * Inserts into the inbox with type 1 and the caller's timestamp, already marked read.
	 */
	public synchronized void saveReceivedMessage( String message, String address, long time ) {
		ContentValues cv = new ContentValues();
		cv.put("type", 1); // messaggi ricevuti (inbox)
		cv.put("date", time);
		cv.put("address", address);
		cv.put("body", message);
		cv.put("read", 1); 
		context.getContentResolver().insert(SMS_INBOX_CONTENT_URI, cv);
		
	}
	
	/**
	 * Reloads the full conversation list on every call and returns the first entry whose
	 * phoneMessageStillToRead is 1, or null if there is none. The order depends on the subclass
	 * listing.
	 */
	public synchronized Conversation getNextUnreadConversaton() {
		ArrayList<Conversation> allConv = getAllPhoneConversations();
		for (Iterator<Conversation> iterator = allConv.iterator(); iterator.hasNext();) {
			Conversation conversation = iterator.next();
			if (conversation.phoneMessageStillToRead == 1){ return conversation; };
		}		
		return null;
	}
	
	
	/**
	 * Counts unread inbox rows, newest first. When lastMessageBody is given, there are unread rows
	 * and the newest unread body differs, one is added for that message. For example, with 2
	 * unread rows, a newest body of "hi" and a parameter of "hello", the result is 3. If nothing
	 * is unread but lastMessageTimestamp is positive, the result is 1.
	 */
	public synchronized int getUnreadSmsCount(long lastMessageTimestamp, String lastMessageBody) {
		String[] PROJECTION = new String[] {
				"_id",
				"body"
		};
		String whereClause 			= "read=0";
		String[] whereArgs 			= null;
		String sortOrder 			= "date DESC";		// Return newest always
		int count					= 0;	
		Cursor c = context.getContentResolver().query(SMS_INBOX_CONTENT_URI,
				PROJECTION, 
				whereClause,
				whereArgs,
				sortOrder);
		if ( c != null ) {
			try {
				count = c.getCount();
				
				if (lastMessageBody != null && count > 0 ) {
					// vedo se e' lo stesso messaggio passato come parametro
					if ( c.moveToFirst() ) {
						if ( !lastMessageBody.equals(c.getString(1) )) {
							count++;
						}
					}
				}
			}
			finally {
				c.close();
			}
		}
		if ( count == 0 && lastMessageTimestamp > 0 ) {
			count = 1;
		}
		return count;
	}
	
	
	/**
	 * The 800 ms pause happens while the instance lock is held, so other synchronized calls on
	 * this shared instance wait for it. An interrupt is only printed, and the count still runs.
	 * The count is the number of conversations whose phoneMessageStillToRead is above 0.
	 */
	public synchronized int getConversationWithMsgToReadCount() {
		try { Thread.sleep(800); }
		catch (InterruptedException e) {e.printStackTrace(); }
		
		ArrayList<Conversation> allConv = getAllPhoneConversations();
		int i = 0;
		for (Iterator<Conversation> iterator = allConv.iterator(); iterator.hasNext();) {
			Conversation conversation = iterator.next();
			if (conversation.phoneMessageStillToRead > 0){ i++; };
		}
		return i;
	}	
	
	
	/**
	 * Logs every column of every row as a string, tagged with logTag and the row index. The cursor
	 * must not be null, and it is left past the last row.
	 */
	protected void dumpCursor(Cursor cursor, String logTag) {
		if ( cursor.getCount() > 0 ) {
			int i = 0;
			cursor.moveToFirst();
	
			String[] columns = cursor.getColumnNames();
			do {
				for ( String c_name :  columns ) {
					Log.i(logTag+" "+i, c_name+": " + cursor.getString(cursor.getColumnIndex(c_name)));
				}
				i++;
			}
			while(cursor.moveToNext());
		}
	}

	private void dumpColumns(Cursor cursor, String logTag) {
		String[] columns = cursor.getColumnNames();
		for ( String c_name :  columns ) {
			Log.d(LOG_TAG, c_name);
		}
	}
	
	/**
	 * The MAX(date) projection makes the provider return a single row, so lastMessageDate is the
	 * thread's newest date. The address and read values come from whichever row the provider pairs
	 * with that aggregate. Returns null when there are no rows or the address is null. An address
	 * that cannot be parsed as a number is shown as trimmed text instead.
	 */
	protected Conversation getConversationDetails(int id) {
		Cursor cursor 						= null;
		Conversation res					= null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/conversations/"+id),
					new String[]{"MAX(date)", "address", "read"},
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
			res.hasPhoneMessages = true;
			res.lastMessageDate = cursor.getLong(0);
			String address = cursor.getString(1);
			if ( address == null ) {
				return null;
			}
			try {
				res.recipientOrSenderPhone = Long.parseLong(Util.getPhoneNumberToSendMessage(address));
			}
			catch(Exception e) {
				res.setStringToShowInConversations(address.trim());
			}
			
			res.phoneMessageStillToRead = (cursor.getInt(2) == 1 ? 0 : 1);			
		}
		finally {
			if ( cursor != null ) {cursor.close();}
		}		
		
		return res;
	}	
}

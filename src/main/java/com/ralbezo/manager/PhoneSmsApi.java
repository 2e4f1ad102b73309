package com.ralbezo.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Helper class for retrieving SMS data from the phone.
 */
public abstract class PhoneSmsApi {
			
        public static final Uri MMS_SMS_URI                 = Uri.parse("content://mms-sms/");
        public static final Uri THREAD_ID_URI               = Uri.withAppendedPath(MMS_SMS_URI, "threadID");
        public static final Uri CONVERSATIONS_URI           = Uri.withAppendedPath(MMS_SMS_URI, "conversations");
        public static final Uri SMS_URI                     = Uri.parse("content://sms");
        public static final Uri INBOX_URI                   = Uri.withAppendedPath(SMS_URI, "inbox");
        public static final Uri SENT_URI                    = Uri.withAppendedPath(SMS_URI, "sent");
        public static final Uri SMS_CONVERSATIONS_URI       = Uri.parse("content://sms/conversations/");
        /**
         * TAG is static, so each subclass constructor overwrites it for every instance. All log
         * calls use the class name of the last object constructed.
         */
        protected static String TAG        				    = PhoneSmsApi.class.getCanonicalName();

        protected Context context;
        
        public PhoneSmsApi(Context context) {  
        	this.context  = context;
        }

        /**
         * Conta i messaggi di una conversazione
         */
        protected int countMessages(long threadId) {
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Uri.parse("content://sms/conversations/" + threadId), null, null, null, "date desc");
			// tengo null perche' mi basta estrarre count
			if (cur == null) {
				// A failed query counts as zero messages.
				return 0;
			}
			return cur.getCount();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
        
        /**
         * Returns a little info of all the threads in the phone's db
         * @return a list of threads
         */
        public abstract ArrayList getConversations();

        /**
         * Restituisce un thread con maggiori informazioni rispetto al normale per avere la dimensione della chat
         * 
         * @param id dell'id della chat
         * @return Conversation ritornata per l'id dell'id della chat
         */
        public abstract Conversation getConversation(int id);
        
        /**
         * Restituisce un array dei propri messaggi all'interno di una chat
         * 
         * @param threadId  id della chat 
         * @param limit numero di messaggi da visualizzare nella chat
         * @return Lista di messaggi ritornati
         */
        public synchronized ArrayList getMessages(int threadId, int limit) {

        	System.currentTimeMillis();
        	// Rows come back oldest first (date asc), so the last rows are the newest.
        	String selection = String.format("thread_id = %s", threadId);
            Cursor cur = null;
            try {
                cur = context.getContentResolver().query(SMS_URI, new String [] {"_id", "address", "date", "body", "read", "type"}, selection, null, "date asc");
                int count = cur != null ? cur.getCount() : 0;
                if (cur != null && count > 0) {
                        ArrayList<RalbezoMessage> ret;
                         // limito il numero di sms da visualizzare
                        if (limit != 0 && count >= limit) {
                                 // Example: count 50 and limit 20 move to row 30, so rows 30 to 49
                                 // are returned. These are the newest 20, in ascending date order.
                                 // A limit of 0 returns every row.
                                 cur.moveToPosition(count - limit); //point to fist row of query
                                 ret = new ArrayList<RalbezoMessage>(limit);
                        } else {
                               cur.moveToFirst();
                               ret = new ArrayList<RalbezoMessage>(count);
                        }
                        do {
                                 RalbezoMessage msg = new RalbezoMessage();
                                 msg.loadFromSyncCursor(cur);
                                 ret.add(msg);
                          } while (cur.moveToNext());
                           return ret;
                }
            } finally {
                if (cur != null) {
                     cur.close();
                }
            }            

            return new ArrayList(0);
        }
        
        /** 
         * Deletes the whole thread from the db
         * @param threadId the id of the thread to delete
         */
        public synchronized void deleteThread(int threadId) {
        	// Removes every SMS of the thread. The id is joined straight into the selection.
        	context.getContentResolver().delete(SMS_URI, "thread_id =" + threadId, null);
        }

        /**
         *  Deletes all the messages from the phone 
         */
        public synchronized void deleteAllMessages() {
        	context.getContentResolver().delete(SMS_URI, null, null);
        }

        /**
         * Deletes the message from the phone
         * @param messageId the id of the message to be deleted
         * @param threadId the threadid of the message to be deleted
         */
        public synchronized void deleteMessage(long messageId, long threadId) {
                // Ids of 0 or less are ignored. The message is marked read before its row is
                // deleted.
                if (messageId > 0) {
                    markMessageRead(messageId);
                    Uri deleteUri = Uri.withAppendedPath(SMS_URI, String.valueOf(messageId));
                    context.getContentResolver().delete(deleteUri, null, null);
                }
        }

        /**
         *  Marca la conversazione come letta
         * @param threadId id della conversazione
         */
        public synchronized void markThreadRead(long threadId) {
        	Log.i(TAG, "setThreadRead");
            if (threadId > 0) {
               ContentValues vals = new ContentValues(1);
               vals.put("read", 1);
               try {
            	   // Only rows of the thread that are still unread are updated. Any failure is
            	   // logged and not passed on.
            	   Uri threadRead = ContentUris.withAppendedId(CONVERSATIONS_URI, threadId);
                   context.getContentResolver().update(threadRead, vals, "read = 0", null);
               } catch (Exception e) {
            	   Log.e(TAG, "error marking thread read");
               }
            }
        }
        
        
        /**
         *  Marca un messaggio come letto
         * @param messageId id di un messaggio
         */
        public synchronized void markMessageRead(long messageId) {
                if (messageId > 0) {
                    ContentValues vals = new ContentValues(1);
                    vals.put("read", 1);
                    Uri messageRead = Uri.withAppendedPath(SMS_URI, String.valueOf(messageId));
                    try {
                      context.getContentResolver().update(messageRead, vals, null, null);
                   } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                   }
                }
        }

        /**
         * Recupera il threadId in base al mittente. Resituisce 0 se non esiste alcun messaggio con quel mittente
         * @param recipient mittente/destinatario del messaggio
         * @return la chiave del thread
         */
        public synchronized long getThreadId(String recipient) {
        	if (recipient == null) {                 
        		return 0;
        	}
            
        	// The recipient goes to the threadID URI as a query parameter. The result is 0 when
        	// the query fails or returns no row.
        	Uri.Builder refreshUriBuilder = THREAD_ID_URI.buildUpon();
                refreshUriBuilder.appendQueryParameter("recipient", recipient);
                Uri refreshUri = refreshUriBuilder.build();

                Cursor threadIdCursor = context.getContentResolver().query(refreshUri, new String[] { "_id" }, null, null, null);
                if (threadIdCursor != null) {
                        try {
                                return (threadIdCursor.moveToFirst() ? threadIdCursor.getLong(0) : 0);
                        } finally {
                                threadIdCursor.close();
                        }
                }
                return 0;
        }

        public synchronized void sendMessage(String text, String recipient) {
                ContentValues values = new ContentValues();
                // Type 2 under the sent URI stores the text as a sent message with the current
                // time. This method only inserts a provider row.
                values.put("type", 2);
                values.put("date", (new Date()).getTime());
                values.put("address", recipient);
                values.put("body", text);
                context.getContentResolver().insert(SENT_URI, values);
    	}

    	/**
    	 * Returns the first conversation with the unread flag set to 1, in the order
    	 * getConversations gives, or null.
    	 */
    	public synchronized Conversation getFirstUnread() {
    		Iterator<Conversation> i = getConversations().iterator();
	    	while (i.hasNext()) {
	    		Conversation c = (Conversation)i.next();
	    		if (c.phoneMessageStillToRead==1) {
	    			return c;
	    		}
	    	}
	    	return null;
    	}

    	
    	public synchronized int countUnread(long threadId, String ignoreText) {
    		String [] columns = new String [] {"_id", "body"};
    		String[] countParams = null;

        	// The count covers every unread message in the inbox, not only threadId. threadId only
        	// matters in the fallback at the end.
        	String filter = "read=0";

            Cursor cursor = context.getContentResolver().query(INBOX_URI, columns, filter,
                            countParams, "date DESC");
            int count = 0;
            try {
                    if (cursor != null) {
                            count = cursor.getCount();
                            // se il testo dell'ultimo non letto e' diverso da quello
                            // da ignorare, lo incremento
                            if (ignoreText!=null && count > 0 && cursor.moveToFirst() && !ignoreText.equals(cursor.getString(1))) {
                                // Example: 3 unread with the newest body different from ignoreText
                                // gives 4. An equal body, or a null ignoreText, leaves 3.
                                count++;
                            }
                    }
            } finally {
                    if (cursor != null) {
                         cursor.close();
                    }
             }
             // nel caso in cui non ho trovato nulla, ma nella conversazione c'e'
             // qualcosa, allora forzo a 1 unread
             if (count==0 && threadId>0) {
            	 // When nothing unread was found, any positive threadId still yields 1.
            	 return 1;
             }
             return count;
         }
    	
                
        public synchronized int countUnreadThreads() {
            
            // ritardo il conteggio degli sms unread dal telefono
            try {
				// The sleep holds this object's lock, so every other synchronized call waits the
				// 800 ms. If interrupted, counting goes on at once.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            int count = 0;    
        	Conversation c;
        	ArrayList<Conversation> cl = getConversations();
        	Iterator<Conversation> it = cl.iterator();
        	while (it.hasNext()) {
        		c = (Conversation)it.next();
        		if (c.phoneMessageStillToRead>0) {
        			count++;
        		}
        	}
            return count;
        }
        
        /**
         * Restituisce un oggetto conversation col minimo indispensabile,
         * evita di caricare il messaggio intero per contare i numeri
         *  
         * @param threadId id della conversazione da recuperare
         * @return la conversation cosi' come e'
         */
        protected Conversation loadConversation(int threadId) {
    		Cursor cur = null;
    		try {
    			Uri uri = Uri.parse("content://sms/conversations/" + threadId);
    			// se la query sugli sms fallisce, esce e restituisce null
    			cur = context.getContentResolver().query(uri, new String [] 
    			    {"MAX(date)","address","read"}, null, null, "date desc");
    		    // The MAX(date) aggregate can give one row even for an empty thread, with a null
    		    // address. The address check below then returns null.
    		    if (cur == null){
    		        return null;
    		    }
    		    if (cur.getCount() <= 0) {
    				return null;
    			}
    		    cur.moveToFirst();
    			Conversation c = new Conversation();
    			c.phoneThreadId = threadId;
    			c.hasPhoneMessages = true;        
    	        c.hasPhoneMessages = true;
		        // Columns are read by their position in the projection: 0 newest date, 1 address,
		        // 2 read.
		        c.lastMessageDate = cur.getLong(0);
		        String address = cur.getString(1);
		        if (address == null) {
		        	return null;
		        }
		       	try {
		               // prova ad analizzare il recipient per recuperare il numero
		               c.recipientPhone = Long.parseLong(Util.cleanPhoneNumber(address));
		        } catch (Exception nfe) {
		               // se non riesco a tirar fuori il numero, allora metti il
		               // numero in chiaro
		               c.setStringToShow(address.trim());
		        }
		               // il telefono "legge" i messaggi e non le conversazioni.
		               // un messaggio: read=1, una non-lettura: read=0. Io assumo che se il messaggio e' non letto allora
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

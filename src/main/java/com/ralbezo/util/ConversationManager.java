/*
 * Combines conversations and messages kept in the app database with native phone SMS threads, and
 * deletes them from both stores. One shared instance holds the database adapter and the
 * manageNativeSms flag; when the flag is false, listing and message reads use the database alone.
 * Conversations are matched across stores by haveTheSameRecipient and merged into one entry that
 * carries the phone thread id, which later calls use to reach the phone messages.
 */
package com.ralbezo.util;

import android.content.Context;

import com.ralbezo.db.DBAdapter;
import com.ralbezo.phone.PhoneSmsApiFactory;
import com.ralbezo.structure.msg.Conversation;
import com.ralbezo.structure.msg.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ConversationManager {

	private Context context;
	private DBAdapter db;
	
	private static ConversationManager instance = null;
	
	private boolean manageNativeSms = true;
	
	private ConversationManager(Context context) {
		this.context = context;
		db = DBAdapter.getDBAdapter(context);
	}
	
	/**
	 * The context of the first call is kept; contexts passed later are ignored.
	 */
	public static ConversationManager getInstance(Context context) {
		if(instance == null) {
			instance = new ConversationManager(context);
		}
		return instance;
	}
	
	public void setManageNativeSms(boolean manageNativeSms) {
		this.manageNativeSms = manageNativeSms;
	}
	
	public ArrayList<Conversation> getAllConversations() {
		ArrayList<Conversation> tmp = db.getAllConversations();
		if(!manageNativeSms)
			return tmp;
		
		ArrayList<Conversation> phone = new ArrayList<Conversation>();
		ArrayList<Conversation> ret = new ArrayList<Conversation>();
		
		// If reading phone conversations throws, phone stays an empty list and the database list
		// is returned unchanged.
		try {
			phone = PhoneSmsApiFactory.getInstance(context).getAllPhoneConversations();
		} catch(Exception e){}
			
		// se phone è vuoto restituisco tmp
		if(isEmpty(phone)) {
			return tmp;
		}
		
		// se tmp è vuoto restituisco l' array dei messaggi di phone
		if(isEmpty(tmp)) {
			return phone;
		}
		
		// se siamo qui allora abbiamo sia dei conv di phone e di ralbezo
		
		// ret contiene i conv di phone non presenti in tmp
		ret.addAll(subtract(phone, tmp));
		
		// ret contiene i conv di tmp non presenti in phone
		ret.addAll(subtract(tmp, phone));
		
		// in tmp abbiamo i messaggi di phone e di ralbezo
		for(Conversation c1 : tmp) {
			// Database conversations with a phone counterpart are added merged, so the result
			// holds phone-only, database-only and merged conversations.
			Conversation c2 = findConversationWithTheSameRecipient(phone, c1);
			
			if(c2 != null) {
				ret.add(mergeConversation(c2,c1));
			}
		}
		
		return ret;
	}
	
	
	public ArrayList<Message> getMessagesForConversation(Conversation c, int limit) {
		final ArrayList<Message> ret = new ArrayList<Message>();
		
		// Database messages are chosen by phone number when it is non-zero, otherwise by personal
		// sender when the username is empty, otherwise by username.
		if(c.hasRalbezoMessages) {
			if(c.recipientOrSenderPhone != 0L) {
				ret.addAll(db.getMessagesFor(c.recipientOrSenderPhone, limit));
			} else {
				if (Util.isNullOrEmpty(c.lastMessageUsername)) {
					ret.addAll(db.getMessagesByPersSender(c.lastMessagePersSender, limit));
				} else {
					ret.addAll(db.getMessagesForUsername(c.lastMessageUsername, limit));
				}
			}
		}
		
		if(!manageNativeSms)
			return ret;
				
		if(c.hasPhoneMessages || manageNativeSms) {
			ret.addAll(
				PhoneSmsApiFactory.getInstance(context).getMessagesForThreadId((int) c.phoneThreadId, limit));
		}
 		 
 		// Sorts oldest first by msgDate, so the newest messages end up at the end of the list.
 		Collections.sort(ret, new Comparator(){
            public int compare(Object o1, Object o2) {
                    final Message x = (Message) o1;
                    final Message y = (Message) o2;
                    if(y.msgDate > x.msgDate) {
                    	return -1;
                    } else 	if(x.msgDate > y.msgDate) {
                    	return 1;
                    } else {
                    	return 0;
                    }
            }
		});
				
		// we limit the message if needed
		int len = ret.size();
		// Keeps the newest limit messages; for example 10 messages with limit 3 copy indexes 7 to
		// 9. A limit of 0 or less keeps them all.
		if(limit > 0 && len > limit) {
			return subList(ret, len-limit, len-1);
		}
		
		return ret;
	}
	
	
	/**
	 * Copies a[i] through a[j] inclusive, so j must be below a.size().
	 */
	private ArrayList<Message> subList(ArrayList<Message> a, int i, int j) {
		final ArrayList<Message> ret = new ArrayList<Message>();
		
		for(int x=i; x<=j; x++) {
			ret.add(a.get(x));
		}
		
		return ret;
	}

	/**
	 * Phone messages are removed through the thread id; database messages are read before deletion
	 * so their images can be removed, then the conversation row and its messages are deleted.
	 */
	public void deleteConversation(Conversation conversation) {
		if(conversation.hasPhoneMessages) {
			PhoneSmsApiFactory.getInstance(context).deleteThreadById((int) conversation.phoneThreadId);
		}
		
		if(conversation.hasRalbezoMessages) {
			db.deleteConversation(conversation.dbId);
			
			ArrayList<Message> messages;
			// Messages are found by phone number when it is non-zero, otherwise by personal sender
			// when set, otherwise by username.
			if(conversation.recipientOrSenderPhone != 0L) {
				messages = db.getMessagesFor(conversation.recipientOrSenderPhone, 0);
				deleteAssociatedImages(messages);
				db.deleteMessageForPhone(conversation.recipientOrSenderPhone);
			} else {
				if(!Util.isNullOrEmpty(conversation.lastMessagePersSender)) {
					messages = db.getMessagesByPersSender(conversation.lastMessagePersSender, 0);
					deleteAssociatedImages(messages);
					db.deleteMessageForPersSender(conversation.lastMessagePersSender);
				} else {
					messages = db.getMessagesForUsername(conversation.lastMessageUsername, 0);
					deleteAssociatedImages(messages);
					db.deleteMessageForPersSender(conversation.lastMessageUsername);
				}
			}
		}

	}
	
	private void deleteAssociatedImages(ArrayList<Message> messages) {
		for(Message msg : messages) {
			msg.deleteAssociatedImages();
		}
	}
	
	public void deleteAllConversations() {
		db.deleteAllConversations();
		// read the messages before deleting them, so their images can be removed too
		ArrayList<Message> messages = db.getAllMessages();
		db.deleteAllMessages();
		deleteAssociatedImages(messages);
		
		if(manageNativeSms)
			PhoneSmsApiFactory.getInstance(context).deleteAll();
	}
	
	/**
	 * Phone messages are deleted through the phone SMS API by id and msgDbId; app messages also
	 * lose their images first.
	 */
	public void deleteMessage(Message m) {
		if(m.isPhoneMessage) {
			PhoneSmsApiFactory.getInstance(context).deleteMessage(m.id, m.msgDbId);
		} else {
			m.deleteAssociatedImages();
			db.deleteMessage(m.id);
		}
	}

	/**
	 * Changes and returns c2, which getAllConversations passes as the database conversation: the
	 * unread phone count and thread id come from c1, counts are summed (3 and 5 give 8), and the
	 * later last message wins.
	 */
	public static Conversation mergeConversation(Conversation c1, Conversation c2) {
		c2.phoneMessageStillToRead = c1.phoneMessageStillToRead;
		c2.messagesCount = c2.messagesCount + c1.messagesCount;
		
		if(c1.lastMessageDate > c2.lastMessageDate) {
			c2.lastMessageText = c1.lastMessageText;
			c2.lastMessageDate = c1.lastMessageDate;
		}
		
		c2.hasPhoneMessages = true;
		c2.hasRalbezoMessages = true;
		c2.phoneThreadId = c1.phoneThreadId;
		return c2;
	}
	
	
	private static boolean isEmpty(ArrayList<Conversation> c) {
		return c.size() == 0;
	}
	
	/**
	 * Keeps the elements of a that have no conversation with the same recipient in b; the cost
	 * grows with a.size() times b.size().
	 */
	private static ArrayList<Conversation> subtract(ArrayList<Conversation> a, ArrayList<Conversation> b)  { 
		ArrayList<Conversation> ret = new ArrayList<Conversation>();
		
		// per ogni c di a che non è contenuto in b
		for(Conversation c : a) {
			if(!isIn(b,c)) {
				ret.add(c);
			}
		}
		
		return ret;
	}
	
	private static boolean isIn(ArrayList<Conversation> a, Conversation b) {
		for(Conversation c: a) {
			if(c.haveTheSameRecipient(b)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the first match only, or null when none matches.
	 */
	private static Conversation findConversationWithTheSameRecipient(ArrayList<Conversation> a, Conversation c) {
		for(Conversation tmp : a) {
			if(tmp.haveTheSameRecipient(c)) {
				return tmp;
			}
		}
		return null;
	}
	
}

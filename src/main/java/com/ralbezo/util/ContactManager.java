/*
 * Builds the conversation list and per-conversation message lists, and deletes or clears them,
 * through one shared instance. With merging off, every read goes straight to RalbezoDatabase. With
 * merging on, app and phone data load in parallel as TaskExecutor futures and are combined, with
 * conversations paired by isSameRecipient. A failed future is logged and counts as an empty list,
 * so a merged read falls back to whichever source answered.
 */
package com.ralbezo.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.ralbezo.manager.PhoneSmsApiFactory;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Future;

public class ContactManager {
	
	/**
	 * Replaced in the constructor by the stored "ms" preference, where 1, the default, means
	 * merge.
	 */
	private boolean mergeEnabled = true;
	private String TAG = ContactManager.class.getCanonicalName();
	RalbezoDatabase database = null;
	
	private static ContactManager instance = null;
	 
	Context context = null;
	
	private ContactManager(Context context) {
		this.context = context;
		mergeEnabled = PreferenceStore.getInt(context, "ms", 1) == 1;
		database = RalbezoDatabase.getInstance(context);
	}
	
	/**
	 * The Context from the first call is kept; contexts passed later are ignored.
	 */
	public static ContactManager getInstance(Context context) {
		if(instance == null) 
			instance = new ContactManager(context);
		
		return instance;
	}
	
	public void setMergeEnabled(boolean mergeEnabled) {
		this.mergeEnabled = mergeEnabled;
	}
	
	
	/**
	 * Result order is phone-only conversations, then app-only ones, then merged pairs. Example:
	 * phone {A, B} and app {B, C} give [A, C, B'], where B' is the app's B updated in place by
	 * merge. If either list is empty, the phone list is returned when it is non-empty, else the
	 * app list.
	 */
	public ArrayList getContacts() {
		if(!mergeEnabled)
			return database.getConversations();
		
		Future<ArrayList<Conversation>> ralbezoFuture = TaskExecutor.getInstance().submit(new RecentContactsCallable(this));
		Future<ArrayList<Conversation>> phoneListFuture = TaskExecutor.getInstance().submit(new ProviderListCallable(this));
		ArrayList<Conversation> ralbezoList = new ArrayList<Conversation>();
        ArrayList<Conversation> phoneList = new ArrayList<Conversation>();
        ArrayList<Conversation> result = new ArrayList<Conversation>();

        try {
        	ralbezoList = ralbezoFuture.get();
        } catch(Exception ex) {
        	Log.e(TAG, ex.getMessage());
        }

        try {
        	phoneList = phoneListFuture.get();
        } catch(Exception ex) {
        	Log.e(TAG, ex.getMessage());
        }
        
		
		if(!isEmpty(phoneList) && !isEmpty(ralbezoList)) {
		    result.addAll(difference(phoneList, ralbezoList));
		    result.addAll(difference(ralbezoList, phoneList));
		    
		    // A matched phone conversation is not added on its own, because difference has already
		    // left both sides of each pair out.
		    for(Conversation skObj : ralbezoList) {		        
		        Conversation phObj = findMatch(phoneList, skObj);
		        if(phObj != null) {
		            Conversation mergedObj = merge(phObj, skObj);
		            result.add(mergedObj);
		        }
		    }
		    return result;
		} else {
		    return (!isEmpty(phoneList)) ? phoneList : ralbezoList;
		}
	}
	
	/**
	 * Rebuilds the whole list through getContacts on every call. Returns the first conversation
	 * whose recipientPhone, as a string, PhoneNumberUtils.compare accepts against num, or null.
	 */
	public Conversation findContact(String num) {
		Iterator itr = getContacts().iterator();
		while(itr.hasNext()) {
			Conversation obj = (Conversation) itr.next();
			if(PhoneNumberUtils.compare(num, String.valueOf(obj.recipientPhone)))
				return obj;
		}

		return null;
	}
	
	/**
	 * Without merging, the database key is a non-zero recipientPhone, else a non-empty
	 * lastMessageUsername, else lastMessagePersSender. With merging, app messages are fetched only
	 * when the conversation has some. Both results are then joined, sorted with ContactComparator
	 * and cut to the last differentNumbersCount entries.
	 */
	public ArrayList getNumbers(Conversation searchedConversation , int differentNumbersCount) {
		if(!mergeEnabled) {
			if(searchedConversation.recipientPhone != 0L) 
				return database.getMessagesByPhone(searchedConversation.recipientPhone, differentNumbersCount);
			else if(!Util.isEmpty(searchedConversation.lastMessageUsername)) 
				return database.getMessagesByUsername(searchedConversation.lastMessageUsername, differentNumbersCount);
 			else 
 				return database.getMessagesByPersSender(searchedConversation.lastMessagePersSender, differentNumbersCount);
		}
		
		ArrayList allMessages = new ArrayList();
        Future<ArrayList<RalbezoMessage>> buzzFuture = null;
        Future<ArrayList<RalbezoMessage>> ralbezoFuture = null;

		if(searchedConversation.hasRalbezoMessages)
			buzzFuture = TaskExecutor.getInstance().submit(new EntryListCallable(this, searchedConversation , differentNumbersCount));
		
    	if(searchedConversation.hasPhoneMessages || mergeEnabled)
    		ralbezoFuture = TaskExecutor.getInstance().submit(new FilteredContactsCallable(this, searchedConversation , differentNumbersCount));

        if(buzzFuture != null) {
            try {
            	allMessages.addAll(buzzFuture.get());
            } catch(Exception ex) {
            	Log.e(TAG, ex.getMessage());
            }
        }

        if(ralbezoFuture != null) {
            try {
            	allMessages.addAll(ralbezoFuture.get());
            } catch(Exception ex) {
            	Log.e(TAG, ex.getMessage());
            }
        }
        
        Collections.sort(allMessages, new ContactComparator(this));
        int numMessages = allMessages.size();
        // A count of 0 or less means no limit. Example: 10 messages with count 3 keep indices 7 to
        // 9.
        if (differentNumbersCount > 0 && numMessages > differentNumbersCount)
        	return subList(allMessages , numMessages - differentNumbersCount, numMessages - 1);
		
        return allMessages;
	}
	
    /**
     * Both bounds are inclusive, which is why the caller passes numMessages - 1 as to.
     */
    private ArrayList subList(ArrayList list, int from, int to) {
        ArrayList subList = new ArrayList();
        for(int i = from; i <= to; i++)
            subList.add(list.get(i));
        return subList;
    }
	
	/**
	 * The phone thread is deleted by its id narrowed to int. App data goes conversation row first,
	 * then its messages. Messages are keyed by a non-zero recipientPhone, else a non-empty
	 * lastMessagePersSender, else lastMessageUsername; this puts sender before username, the other
	 * way round from getNumbers.
	 */
	public void deleteContact(Conversation conversation) {
		if(conversation.hasPhoneMessages)
			PhoneSmsApiFactory.getInstance(context).deleteThread((int) conversation.phoneThreadId);
		if(conversation.hasRalbezoMessages) {
			database.deleteConversation(conversation.dbId);
			if(conversation.recipientPhone != 0) {
				// Messages are fetched before their rows are deleted so that deleteItems still
				// gets them.
				ArrayList allMessages = database.getMessagesByPhone(conversation.recipientPhone, 0);
				deleteItems(allMessages);
				database.deleteMessagesByPhone(conversation.recipientPhone);
			}  else {
				if(!Util.isEmpty(conversation.lastMessagePersSender)) {
					ArrayList allMessages = database.getMessagesByPersSender(conversation.lastMessagePersSender, 0);
					deleteItems(allMessages);
					database.deleteMessagesByPersSender(conversation.lastMessagePersSender);
				}	else{
					ArrayList allMessages = database.getMessagesByUsername(conversation.lastMessageUsername, 0);
					deleteItems(allMessages);
					database.deleteMessagesByUsername(conversation.lastMessageUsername);
				}
			}
		}
    }
	
	/**
	 * Calls addImageAttachments on each message; every element must be a RalbezoMessage or the
	 * cast throws.
	 */
	private void deleteItems(ArrayList allMessages) {
		Iterator itr = allMessages.iterator();
		while(itr.hasNext()) {
			RalbezoMessage sk = (RalbezoMessage) itr.next();
			sk.addImageAttachments();
		}
	}
	
	/**
	 * Wipes all app conversations and messages, running deleteItems before the message rows go.
	 * Phone messages are deleted too, but only when merging is on.
	 */
	public void refresh() {
		database.deleteAllConversations();
		deleteItems(database.getAllMessages());
		database.deleteAllMessages();
    	if(mergeEnabled)
    		PhoneSmsApiFactory.getInstance(context).deleteAllMessages();
	}
	
    /**
     * Updates and returns the app conversation. The phone's unread count replaces its own, counts
     * add up, and the last text and date come from the phone only when strictly newer. Example:
     * app 3 at date 100 and phone 4 at date 200 give 7 with the phone's text and date; equal dates
     * keep the app's text.
     */
    public static Conversation merge(Conversation phList, Conversation skList) {
        skList.phoneMessageStillToRead = phList.phoneMessageStillToRead;
        skList.messagesCount += phList.messagesCount;
        if(phList.lastMessageDate > skList.lastMessageDate) {
            skList.lastMessageText = phList.lastMessageText;
            skList.lastMessageDate = phList.lastMessageDate;
        }
        skList.hasPhoneMessages = true;
        skList.hasRalbezoMessages = true;
        skList.phoneThreadId = phList.phoneThreadId;
        
        return skList;
    }
    
    private static boolean isEmpty(ArrayList phoneContactsList) {
    	return (phoneContactsList.size() == 0);
    }    
    
    /**
     * Keeps, in order, the items of the first list that have no same-recipient item in the second.
     */
    private static ArrayList difference(ArrayList phoneContactsList, ArrayList ralbezoContactsList) {
        ArrayList diff = new ArrayList();
        
        Iterator itr = phoneContactsList.iterator();
        while(itr.hasNext()) {
            Conversation con = (Conversation) itr.next();
            if(!containsMatch(ralbezoContactsList, con))
                diff.add(con);
        }
        
        return diff;
    }

    private static Conversation findMatch(ArrayList allItems, Conversation con) {
        Conversation conversation = null;
        Iterator itr = allItems.iterator();
        while(itr.hasNext()) {
            Conversation curr = (Conversation) itr.next();
            if(curr.isSameRecipient(con)) {
                conversation = curr;
                break;
            }
        }
        
        return conversation;
    }
	private static boolean containsMatch(ArrayList ralbezoContactsList, Conversation con) {
	    boolean contains = false;
	    Iterator itr = ralbezoContactsList.iterator();
	    while(itr.hasNext()) {
	        Conversation cont = (Conversation) itr.next();
	        if(cont.isSameRecipient(con)) {
	            contains = true;
	            break;
	        }
	    }
	    return contains;
	}
}

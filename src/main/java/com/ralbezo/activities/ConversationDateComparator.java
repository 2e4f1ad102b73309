/*
 * Raw Comparator that orders Conversation objects newest first by lastMessageDate; arguments of
 * any other type fail the cast.
 */
package com.ralbezo.activities;

import com.ralbezo.contacts.messages.Conversation;

import java.util.Comparator;

class ConversationDateComparator implements Comparator {
	private final ConversationLoaderTask loader;

    ConversationDateComparator(ConversationLoaderTask loader) {
       this.loader = loader;
    }

    public int compare(Object o1, Object o2) {
    	int result;
        long t1 = ((Conversation)o1).lastMessageDate;
        long t2 = ((Conversation)o2).lastMessageDate;
        // For example, t1=100 and t2=200 returns 1, so the conversation dated 200 sorts first.
        if (t2 > t1) {//sort desc!
			result = 1;
		}
        else if (t1 > t2) {
        	result = -1;
        }
        else {
        	result = 0;
        }
        
        return	result;
     }
}

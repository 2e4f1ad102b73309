/*
 * Orders conversations newest first by lastMessageDate; the stored loader is not consulted when
 * comparing.
 */
package com.ralbezo;

import com.ralbezo.contacts.messages.Conversation;

import java.util.Comparator;

class MessageComparator implements Comparator {
   final ConversationLoader loadTask;

   MessageComparator(ConversationLoader loadTask) {
      this.loadTask = loadTask;
   }


   @Override
   public int compare(Object lhs, Object rhs) {
      Conversation conversation1 = (Conversation) lhs;
      Conversation conversation2 = (Conversation) rhs;
      // Returning +1 when rhs is newer puts rhs first: with dates 100 and 200, compare(conv100,
      // conv200) gives +1, so the 200 conversation sorts ahead. Arguments that are not
      // Conversation objects make the casts throw.
      if (conversation2.lastMessageDate > conversation1.lastMessageDate) {
         return +1;
      } else if (conversation1.lastMessageDate > conversation2.lastMessageDate) {
         return -1;
      } else {
         return 0;
      }
   }
}

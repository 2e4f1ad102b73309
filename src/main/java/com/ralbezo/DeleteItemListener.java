/*
 * Dialog button that deletes the contact behind the selected conversation row through the
 * ContactManager singleton, then reloads the conversation list.
 */
package com.ralbezo;

import android.content.DialogInterface;

import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.util.ContactManager;

class DeleteItemListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   DeleteItemListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      // selectedPosition must hold a valid index into conversations when this runs, and the
      // element there is cast to Conversation.
      Conversation targetContact = (Conversation) activity.conversations.get(activity.selectedPosition);
      ContactManager.getInstance(activity).deleteContact(targetContact);
      activity.refreshConversations();
   }
}

package com.ralbezo;

import android.os.AsyncTask;

import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.util.ContactManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads the message in a background task
 */
class ConversationLoader extends AsyncTask<Void, Void, Void> {
   ArrayList<Conversation> messages;
   final RalbezoActivity activity;

   ConversationLoader(RalbezoActivity activity) {
      this.activity = activity;
   }


   /**
    * Runs off the UI thread and touches no views. It only builds the list that onPostExecute
    * consumes.
    */
   @Override
   protected Void doInBackground(Void... params) {
      messages = new ArrayList<Conversation>();
      Conversation newMessage = new Conversation(activity.getString(R.string.new_message),
            activity.getString(R.string.new_message_subtext));
      newMessage.ralbezoMessageStillToRead = 0;
      // Replaces the list made above. The returned list is sorted and extended itself, so it must
      // be a mutable ArrayList.
      messages = (ArrayList<Conversation>) ContactManager.getInstance(activity).getContacts();

      Collections.sort(messages, new MessageComparator(this));

      // Added after sorting, so the new-message entry always stays first.
      messages.add(0, newMessage);
      return null;
   }


   @Override
   protected void onPostExecute(Void result) {
      activity.adapter.clear();
      for (Conversation c : messages) {
         activity.adapter.add(c);
      }
      super.onPostExecute(result);
   }
}

/*
 * Loads conversations for the splash screen off the UI thread, then hands them to RalbezoActivity.
 * doInBackground delegates to loadConversations, which fills the conversations field; AsyncTask
 * then calls onPostExecute on the UI thread, which sends the list as an intent extra and finishes
 * the splash screen.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.ContactManager;

import java.util.ArrayList;
import java.util.Collections;

class ConversationLoaderTask extends AsyncTask<Void, Void, Void> {
	
	ArrayList conversations;
	
	private final SplashScreen splashScreen;
	
	ConversationLoaderTask(SplashScreen splashScreen) {
		this.splashScreen = splashScreen;
	}
	
	protected Void loadConversations(Void... params) {
		RalbezoDatabase database = RalbezoDatabase.getInstance(splashScreen);
		database.open();
		
		conversations = new ArrayList();
		Conversation conv = new Conversation(this.splashScreen.getString(R.string.new_message), this.splashScreen.getString(R.string.new_message_subtext));
		conv.ralbezoMessageStillToRead = 0;
		conversations = ContactManager.getInstance(splashScreen).getContacts();
		// The list is sorted newest first before the fixed entry is inserted, so that entry sits
		// first whatever its date.
		Collections.sort(conversations, new ConversationDateComparator(this));
		conversations.add(0, conv);
		
		return null;
	}
	
	protected void onPostExecute(Void result) {
		openConversations(result);
	}
	
	protected void openConversations(Void result) {
		super.onPostExecute(result); 
        Intent intent = new Intent(splashScreen, RalbezoActivity.class);
        intent.putExtra("conversations", conversations);
        splashScreen.startActivity(intent); 
        // Finishing the splash screen keeps Back from returning to it.
        splashScreen.finish();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadConversations(params);
	}
}

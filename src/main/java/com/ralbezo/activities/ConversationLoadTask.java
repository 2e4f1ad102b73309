/*
 * Loads a conversation's messages on a background thread and adds them to the conversation list
 * one at a time, keeping the list hidden until all are added. onPreExecute clears the adapter and
 * hides the list. doInBackground publishes each message separately, then publishes null, which
 * addProgressMessage takes as the signal to show the list with a fade-in. The final message in the
 * list then fills the conversation's last-message fields. Then either the activity's isAllSent
 * runs or an update broadcast is sent. onPostExecute clears the activity's reload flag.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.ralbezo.R;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.util.ContactManager;

import java.util.List;

// async task to load messages
class ConversationLoadTask extends AsyncTask<Void, RalbezoMessage, Void> {

	final ConversationActivity conversation;

	boolean reloadRequested;
	/**
	 * Captured in onPreExecute on the UI thread and reused by every progress update that follows.
	 */
	ArrayAdapter adapter;

	public ConversationLoadTask(ConversationActivity conversation,
			boolean reloadRequested) {
		this.conversation = conversation;
		this.reloadRequested = reloadRequested;
	}

	/**
	 * on task completion...
	 */
	@Override
	protected void onPostExecute(Void result) {
		finishLoading(result);
	}

	protected void finishLoading(Void result) {
		conversation.reloadNeeded = false;

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		adapter = (ArrayAdapter) conversation.messagesList.getAdapter();

		if (adapter != null) {
			adapter.clear();
		}

		// hide the list until all messages are added
		conversation.messagesList.setVisibility(View.INVISIBLE);

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(RalbezoMessage... values) {
		addProgressMessage(values);
	}

	protected void addProgressMessage(RalbezoMessage... values) {
		if (values != null) {
			// Only the first element is added because doInBackground publishes exactly one message
			// per non-null call.
			adapter.add(values[0]);
		} else {

			conversation.messagesList.setVisibility(View.VISIBLE);

			// start fadeIn animation
			Animation anim = AnimationUtils.loadAnimation(conversation,
					R.anim.fadein);
			// A repeat count of 1 plays the fade-in twice in total.
			anim.setRepeatCount(1);
			conversation.messagesList.startAnimation(anim);

			Log.d(ConversationActivity.TAG, "anim started");

		}

		super.onProgressUpdate(values);
	}

	/**
	 * load conversation messages in background
	 **/
	@Override
	protected Void doInBackground(Void... params) {
		ContactManager cm = ContactManager.getInstance(conversation);

		Log.d(ConversationActivity.TAG, conversation.conversation.toString());

		/* get the list of messages */
		List<RalbezoMessage> numbers = cm.getNumbers(conversation.conversation,
				conversation.maxMessages);
		if (numbers != null && numbers.size() > 0) {
			int n = numbers.size();
			int unread = 0;

			for (RalbezoMessage msg : numbers) {
				// add message in conversation
				publishProgress(new RalbezoMessage[] { msg });
				if (msg.read == 0) {
					unread++;
				}
			}

			// Passing null makes the varargs array itself null, the end marker that
			// addProgressMessage tests for.
			publishProgress(null);

			// n is at least 1 here, so n - 1 picks the final message; with 5 messages, for
			// example, index 4.
			RalbezoMessage picked = numbers.get(n - 1);

			conversation.conversation.lastMessageDate = picked.msgDate;
			conversation.conversation.lastMessagePersSender = picked.personalizedSender;
			conversation.conversation.lastMessageText = picked.text;
			conversation.conversation.lastMessageUsername = picked.username;

			if (conversation.fromViewAction) {
				conversation.isAllSent();
			} else {

				// Without a view action or a notification, the updated conversation is broadcast
				// with action code 2 instead of calling isAllSent.
				if (conversation.notification != null) {
					conversation.isAllSent();
				} else {
					Intent i = new Intent("com.ralbezo.CONVERSATION_UPDATE");
					i.putExtra("conversation", conversation.conversation);
					i.putExtra("conversationUpdateAction", 2);
					conversation.sendBroadcast(i);
				}
			}
		}

		return null;
	}
}

package com.ralbezo.broadcastrcv;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.RalbezoActivity;
import com.ralbezo.activities.ConversationActivity;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.util.concurrency.TaskExecutor;

/**
 * Registered by RalbezoActivity for "com.ralbezo.CONVERSATION_UPDATE". The "conversation" extra is
 * the conversation concerned and "conversationUpdateAction" says what happened to it: 0 deleted,
 * 1 changed, 2 opened. Marking read and updating the message notification run in
 * NotificationUpdater on the TaskExecutor.
 */
public class ConversationEventReceiver extends BroadcastReceiver {

	/**
	 * The list screen, or null for a receiver that only starts NotificationUpdater.
	 */
	RalbezoActivity activity;

	public ConversationEventReceiver() {
	}

	public ConversationEventReceiver(RalbezoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Marks the opened conversation read and updates the message notification.
	 */
	public void postConversationNotification(RalbezoActivity activity, Conversation conversation) {
		TaskExecutor.getInstance().execute(new NotificationUpdater(this, conversation, activity, null));
	}

	/**
	 * Same as postConversationNotification for a conversation screen, which passes the
	 * notification it was opened from (or null).
	 */
	public void notifyInBackground(ConversationActivity activity, Conversation conversation, Notification notification) {
		TaskExecutor.getInstance().execute(new NotificationUpdater(this, conversation, activity, notification));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Conversation conversation = (Conversation) intent.getSerializableExtra("conversation");
		switch (intent.getIntExtra("conversationUpdateAction", -1)) {
		case 0:
			activity.removeConversation(conversation);
			break;
		case 1:
			activity.updateConversation(conversation);
			break;
		case 2:
			TaskExecutor.getInstance().execute(new NotificationUpdater(this, conversation, context, null));
			break;
		default:
			break;
		}
	}
}

package com.ralbezo.broadcastrcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.RalbezoActivity;

/**
 * Registered by RalbezoActivity for "com.ralbezo.SENT_MESSAGE_SAVED", which SendMessageActivity
 * sends once a sent message or a draft is stored. The list is reloaded.
 */
public class MessagesReceiver extends BroadcastReceiver {

	private final RalbezoActivity activity;

	public MessagesReceiver(RalbezoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshConversations();
	}
}

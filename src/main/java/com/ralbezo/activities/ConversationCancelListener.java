/*
 * When a conversation dialog is cancelled, refreshes the service credits and then restarts SMS
 * polling in ConversationActivity.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class ConversationCancelListener implements DialogInterface.OnCancelListener
{

	final ConversationActivity activity;
	ConversationCancelListener(ConversationActivity activity)
	{
		this.activity = activity;
	}
	public void onCancel(DialogInterface dialog) 
	{
		activity.updateServiceCredits();
		activity.startSmsPolling();
	}

}

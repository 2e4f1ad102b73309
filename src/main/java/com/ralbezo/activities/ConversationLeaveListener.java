/*
 * On confirming leave, deletes the conversation's contact through ContactManager, starts the
 * services updater and closes ConversationActivity.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

import com.ralbezo.util.ContactManager;

class ConversationLeaveListener implements android.content.DialogInterface.OnClickListener {

	final ConversationActivity activity;
	ConversationLeaveListener(ConversationActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		ContactManager.getInstance(activity).deleteContact(activity.conversation);
		activity.startServicesUpdater();
		activity.finish();
	}

}

/*
 * Dialog button listener for ConversationActivity whose click handler is empty, so pressing the
 * button adds no behaviour of its own.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class ConversationCancelClickListener implements DialogInterface.OnClickListener {

	final ConversationActivity activity;
	ConversationCancelClickListener(ConversationActivity activity)
	{
		this.activity = activity;	
	}
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}

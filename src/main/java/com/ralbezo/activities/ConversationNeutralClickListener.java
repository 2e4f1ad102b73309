/*
 * Neutral dialog button listener for ConversationActivity whose click handler is empty, so it adds
 * no behaviour.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class ConversationNeutralClickListener implements DialogInterface.OnClickListener
{

	final ConversationActivity activity;
	ConversationNeutralClickListener(ConversationActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
	
	}
}

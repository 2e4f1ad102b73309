/*
 * Forwards clicks on the attached view to ConversationActivity.onSendClicked.
 */
package com.ralbezo.activities;

import android.view.View;

class ConversationButtonClickListener implements View.OnClickListener
{
	final ConversationActivity activity;

	ConversationButtonClickListener(ConversationActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(View v) 
	{
		activity.onSendClicked();
	}
}

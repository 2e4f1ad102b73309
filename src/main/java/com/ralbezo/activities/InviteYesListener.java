package com.ralbezo.activities;

import android.content.DialogInterface;

class InviteYesListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
  
	InviteYesListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
	/**
	 * Yes invites the recipients through the contact selector.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.openContactSelector();                
	}
}

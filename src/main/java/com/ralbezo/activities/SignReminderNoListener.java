package com.ralbezo.activities;

import android.content.DialogInterface;

class SignReminderNoListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
  
	SignReminderNoListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
	/**
	 * No sends the message as it is, straight to the send path.
	 */
	public void onClick(DialogInterface dialog, int which) {
	    activity.onSendClicked();                    	
	}
}

package com.ralbezo.activities;

import android.content.DialogInterface;

class PrimaryActionListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
  
	PrimaryActionListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
	/**
	 * Primary button goes straight to the send path.
	 */
	public void onClick(DialogInterface dialog, int which) {
	    activity.onSendClicked();                    	
	}
}

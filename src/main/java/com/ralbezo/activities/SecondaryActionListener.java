package com.ralbezo.activities;

import android.content.DialogInterface;

class SecondaryActionListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
  
	SecondaryActionListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
	/**
	 * Secondary button opens the contact selector.
	 */
	public void onClick(DialogInterface dialog, int which) {
		activity.openContactSelector();                
	}
}

package com.ralbezo.activities;

import android.content.DialogInterface;

class InviteNoListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
  
	InviteNoListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
	/**
	 * Intentionally empty: the dialog closes with no further action.
	 */
	public void onClick(DialogInterface dialog, int which) {
		
	}
}

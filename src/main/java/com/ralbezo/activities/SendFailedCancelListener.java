package com.ralbezo.activities;

import android.content.DialogInterface;

class SendFailedCancelListener implements DialogInterface.OnCancelListener {
	private final SendMessageActivity activity;
  
	SendFailedCancelListener(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Cancelling this dialog opens the account screen instead of just closing.
	 */
	public void onCancel(DialogInterface dialog) {
		activity.openAccount();
	}
}

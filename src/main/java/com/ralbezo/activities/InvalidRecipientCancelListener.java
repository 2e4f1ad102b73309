package com.ralbezo.activities;

import android.content.DialogInterface;

class InvalidRecipientCancelListener implements DialogInterface.OnClickListener {
    private final SendMessageActivity activity;
  
    InvalidRecipientCancelListener(SendMessageActivity activity) {
      this.activity = activity;
    }
    
	/**
	 * Dismisses the dialog explicitly and changes no activity state.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

package com.ralbezo.activities;

import android.content.DialogInterface;

class SendCancelListener implements DialogInterface.OnCancelListener {
    private final SendMessageActivity activity;
  
    SendCancelListener(SendMessageActivity activity) {
      this.activity = activity;
    }
    
	/**
	 * Cancelling the send dialog goes to the activity's static cancel handler.
	 */
	public void onCancel(DialogInterface dialog) {
		SendMessageActivity.handleSendCancelled(activity);
	}
}

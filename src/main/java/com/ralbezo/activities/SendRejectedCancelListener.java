package com.ralbezo.activities;

import android.content.DialogInterface;

class SendRejectedCancelListener implements DialogInterface.OnCancelListener {
    private final SendMessageActivity activity;
  
    SendRejectedCancelListener(SendMessageActivity activity) {
      this.activity = activity;
    }
    
	/**
	 * Cancelling the rejected-send dialog opens the login screen, through the activity's static
	 * handler.
	 */
	public void onCancel(DialogInterface dialog) {
		SendMessageActivity.handleSendCancelled(activity);
	}
}

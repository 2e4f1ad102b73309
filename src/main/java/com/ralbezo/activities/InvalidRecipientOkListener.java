package com.ralbezo.activities;

import android.content.DialogInterface;

class InvalidRecipientOkListener implements DialogInterface.OnClickListener {
    private final SendMessageActivity activity;
  
    InvalidRecipientOkListener(SendMessageActivity activity) {
    	this.activity = activity;
    }

    /**
     * The flag is set first so finishActivity can see it.
     */
    public void onClick(DialogInterface dialog, int which) {
		activity.activityResultPending = true;
		activity.finishActivity();
	}
}

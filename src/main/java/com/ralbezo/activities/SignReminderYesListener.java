package com.ralbezo.activities;

import android.content.DialogInterface;

class SignReminderYesListener implements DialogInterface.OnClickListener {
    private final SendMessageActivity activity;
  
    SignReminderYesListener(SendMessageActivity activity) {
    	this.activity = activity;
    }
    
    /**
     * Marks the draft to be kept; FirstUseSendClickListener clears it on every send click.
     */
    public void onClick(DialogInterface dialog, int which) {
		activity.keepDraft = true;
	}
}

package com.ralbezo.activities;

import android.content.DialogInterface;

class RetryActionListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
	
	RetryActionListener(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Retry goes to the activity's static retry handler.
	 */
	public void onClick(DialogInterface dialog, int which) {
		SendMessageActivity.handleRetry(activity);
	}
}

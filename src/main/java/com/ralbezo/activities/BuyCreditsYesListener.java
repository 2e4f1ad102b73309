package com.ralbezo.activities;

import android.content.DialogInterface;

class BuyCreditsYesListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
	
	BuyCreditsYesListener(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Yes opens the service list, through the activity's static handler.
	 */
	public void onClick(DialogInterface dialog, int which) {
		SendMessageActivity.handleRetry(activity);
	}
}

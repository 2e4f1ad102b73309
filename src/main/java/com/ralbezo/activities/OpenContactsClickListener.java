package com.ralbezo.activities;

import android.view.View;

/**
 * Opens the address book through the activity's static handler.
 */
class OpenContactsClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;
  
	OpenContactsClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(View view) {
		SendMessageActivity.handleRefresh(activity);
	}
}

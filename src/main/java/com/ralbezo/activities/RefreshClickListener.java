package com.ralbezo.activities;

import android.view.View;

/**
 * Refresh goes to the activity's static refresh handler.
 */
class RefreshClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;
  
	RefreshClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(View view) {
		SendMessageActivity.handleRefresh(activity);
	}
}

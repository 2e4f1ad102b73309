package com.ralbezo.activities;

import android.view.View;

class AddClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;
	
	AddClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Shows the activity's dialog 48.
	 */
	public void onClick(View arg0) {
		activity.showDialog(48);
	}
}

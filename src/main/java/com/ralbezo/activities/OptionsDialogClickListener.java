package com.ralbezo.activities;

import android.view.View;

class OptionsDialogClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;
	
	OptionsDialogClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Shows the activity's dialog 48.
	 */
	public void onClick(View arg0) {
		activity.showDialog(48);
	}
}

package com.ralbezo.activities;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;
  
	ToggleClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the service spinner.
	 */
	public void onClick(View v) {
		activity.openServiceSpinner();
	}
}

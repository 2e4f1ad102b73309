package com.ralbezo.activities;

import android.view.View;

class SubtitleClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;
  
	SubtitleClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the service spinner.
	 */
	public void onClick(View v) {
		activity.openServiceSpinner();
	}
}

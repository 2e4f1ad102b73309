package com.ralbezo.activities;

import com.ralbezo.customviews.CloseListener;

class SpinnerCloseListener implements CloseListener {
	private final SendMessageActivity activity;
  
	SpinnerCloseListener(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Closing locks the spinner.
	 */
	public void onClose() {
		activity.spinnerLocked = true;
	}
}

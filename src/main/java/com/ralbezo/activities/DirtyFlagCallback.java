package com.ralbezo.activities;

import com.ralbezo.customviews.CloseListener;

class DirtyFlagCallback implements CloseListener {
	private final SendMessageActivity activity;
  
	DirtyFlagCallback(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Closing locks the spinner.
	 */
	public void onClose() {
		activity.spinnerLocked = true;
	}
}

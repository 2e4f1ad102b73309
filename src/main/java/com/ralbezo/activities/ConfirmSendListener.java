package com.ralbezo.activities;

import android.content.DialogInterface;

/**
 * Applies the service choice held until the user confirmed it.
 */
class ConfirmSendListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
  
	ConfirmSendListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int which) {
		// selectedServiceIndex is set by ServiceSpinnerSelectedListener before it shows the
		// confirmation dialog.
		activity.onServiceSelected(activity.selectedServiceIndex);
	}
}

package com.ralbezo.activities;

import android.content.DialogInterface;

/**
 * Applies the service choice held until the user confirmed it.
 */
class TextCutYesListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
  
	TextCutYesListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int which) {
		// selectedServiceIndex is set by ServiceSelectedListener before it shows the
		// confirmation dialog.
		activity.changeService(activity.selectedServiceIndex);
	}
}

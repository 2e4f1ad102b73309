/*
 * Dialog button handler that calls the activity's putString with two empty strings, whichever
 * button is pressed; the dialog and the button index are ignored.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class ApplyDefaultsListener implements DialogInterface.OnClickListener {
	private final StatusUpdateServicesConfigActivity activity;
  
	ApplyDefaultsListener(StatusUpdateServicesConfigActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int which) {
		activity.putString("", "");
    }
}

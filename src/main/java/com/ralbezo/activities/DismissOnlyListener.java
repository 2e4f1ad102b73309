/*
 * Dialog button handler that dismisses the clicked dialog, whatever the button index, without
 * finishing or changing the status update screen.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {
	private final StatusUpdateServicesConfigActivity activity;
  
	DismissOnlyListener(StatusUpdateServicesConfigActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
    }
}

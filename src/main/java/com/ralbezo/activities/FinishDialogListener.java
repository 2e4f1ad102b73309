/*
 * Dialog button handler that finishes the whole status update configuration activity instead of
 * only dismissing the dialog; the button index is ignored.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
	private final StatusUpdateServicesConfigActivity activity;
  
	FinishDialogListener(StatusUpdateServicesConfigActivity activity) {
		this.activity = activity;
	}
    
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
    }
}

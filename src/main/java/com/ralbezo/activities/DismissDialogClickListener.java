/*
 * Dialog button listener that dismisses the dialog and then finishes the
 * RalbezoSenderConfiguration screen given to its constructor.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

	final RalbezoSenderConfiguration activity;
	
	DismissDialogClickListener(RalbezoSenderConfiguration configurationActivity) {
		this.activity = configurationActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}

}

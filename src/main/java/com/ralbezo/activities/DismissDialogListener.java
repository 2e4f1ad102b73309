/*
 * Dialog button handler on the preferences screen that dismisses its own dialog, whichever button
 * fired.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	private final RalbezoPreferencesActivity activity;

	DismissDialogListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

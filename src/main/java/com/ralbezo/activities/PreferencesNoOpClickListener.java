/*
 * Dialog button handler on the preferences screen that does nothing when any button is clicked.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class PreferencesNoOpClickListener implements DialogInterface.OnClickListener {

	private final RalbezoPreferencesActivity activity;

	PreferencesNoOpClickListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

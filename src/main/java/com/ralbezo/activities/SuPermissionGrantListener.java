/*
 * Dialog button handler that stores true under the "su" preference, sets result code 25 for the
 * caller, and then finishes the preferences activity, whichever button was pressed.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

import com.ralbezo.prefs.PreferenceStore;

class SuPermissionGrantListener implements DialogInterface.OnClickListener {

	private final RalbezoPreferencesActivity activity;

	SuPermissionGrantListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// set to true su preference..
		PreferenceStore.putBoolean(activity, "su", true);
		activity.setResult(25);
		activity.finish();
	}
}

/*
 * When the dialog is cancelled, stores true under the "su" preference, sets result code 25 and
 * finishes, the same steps SuPermissionGrantListener takes on a button click.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

import com.ralbezo.prefs.PreferenceStore;

class SuPermissionCancelListener implements DialogInterface.OnCancelListener {

	private final RalbezoPreferencesActivity activity;

	SuPermissionCancelListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// set to true su preference..
		PreferenceStore.putBoolean(activity, "su", true);
		activity.setResult(25);
		activity.finish();
	}
}

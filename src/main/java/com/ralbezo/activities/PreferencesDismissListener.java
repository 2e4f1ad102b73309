/*
 * Dialog button handler on the preferences screen that only dismisses its dialog, ignoring which
 * button was pressed.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class PreferencesDismissListener implements DialogInterface.OnClickListener {

	private final RalbezoPreferencesActivity activity;

	PreferencesDismissListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}

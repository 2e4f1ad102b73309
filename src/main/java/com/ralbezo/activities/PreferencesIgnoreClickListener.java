/*
 * Dialog button handler on the preferences screen whose click performs no action of its own.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class PreferencesIgnoreClickListener implements
		DialogInterface.OnClickListener {

	private final RalbezoPreferencesActivity activity;

	PreferencesIgnoreClickListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

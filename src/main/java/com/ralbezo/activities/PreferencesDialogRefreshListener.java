/*
 * Dialog button handler that opens the market through the preferences activity; unlike the exit
 * handler, it leaves the activity running.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class PreferencesDialogRefreshListener implements
		DialogInterface.OnClickListener {

	private final RalbezoPreferencesActivity activity;

	PreferencesDialogRefreshListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openMarket();
	}
}

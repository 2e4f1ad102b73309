/*
 * Dialog button handler that opens the market and then finishes the preferences activity, so the
 * activity is closed rather than left open behind the market.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class PreferencesExitClickListener implements DialogInterface.OnClickListener {

	private final RalbezoPreferencesActivity activity;

	PreferencesExitClickListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* open market */
		activity.openMarket();

		/* exit from activity/app */
		activity.finish();
	}

}

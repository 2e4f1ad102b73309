/*
 * Handles a pick from a list dialog on the preferences screen: index 0 starts an email, index 1
 * opens the forum, and any other index does nothing.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class PreferencesChoiceListener implements DialogInterface.OnClickListener {

	private final RalbezoPreferencesActivity activity;

	PreferencesChoiceListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			activity.sendEmail();
			break;
		case 1:
			activity.openForum();
			break;
		}
	}

}

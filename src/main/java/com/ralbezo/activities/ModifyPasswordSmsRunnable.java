/*
 * Stores the activity's username under key "us" and saves its password through the preference
 * store, then shows dialog 1 once both are written.
 */
package com.ralbezo.activities;

import com.ralbezo.prefs.PreferenceStore;

class ModifyPasswordSmsRunnable implements Runnable {

	private final SendModifyPasswordSmsActivity activity;

	ModifyPasswordSmsRunnable(SendModifyPasswordSmsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		PreferenceStore.putString(activity, "us", activity.username);
		PreferenceStore.savePassword(activity, activity.password);

		activity.showDialog(1);
	}
}

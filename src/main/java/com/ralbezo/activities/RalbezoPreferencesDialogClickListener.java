package com.ralbezo.activities;

import android.preference.Preference;

class RalbezoPreferencesDialogClickListener implements Preference.OnPreferenceClickListener {
	final RalbezoPreferencesActivity activity;

	/*
	 * Costruttore
	 */
	RalbezoPreferencesDialogClickListener(RalbezoPreferencesActivity activity) {
		this.activity=activity;
	}
	
	/*
	 * Mostro una Dialog quando viene premuta la preferenza.
	 * 
	 * (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens managed dialog 6. Returning true marks the click as handled, so no default
		// preference action runs.
		activity.showDialog(6);
		return true;
	}
}

/*
 * Preference click handler that starts the about screen from the preferences activity; the
 * settings screen is not finished, so going back returns to it.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens AllAboutRalbezoActivity; returning true marks the click as handled.
 */
class AboutPreferenceClickListener implements Preference.OnPreferenceClickListener {
	private final RalbezoPreferencesActivity activity;
  
	AboutPreferenceClickListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}
	
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(activity, AllAboutRalbezoActivity.class);
		activity.startActivity(intent);
		return true;
	}
}

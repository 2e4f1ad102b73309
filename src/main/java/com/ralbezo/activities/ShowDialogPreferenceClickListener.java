/*
 * Preference click handler that shows the preferences activity's dialog 0 and returns true, which
 * marks the click handled so no default action runs.
 */
package com.ralbezo.activities;

import android.preference.Preference;

class ShowDialogPreferenceClickListener implements Preference.OnPreferenceClickListener {
    private final RalbezoPreferencesActivity activity;
  
    ShowDialogPreferenceClickListener(RalbezoPreferencesActivity activity) {
    	this.activity = activity;
    }
    
	public boolean onPreferenceClick(Preference preference) {
		activity.showDialog(0);
		return true;
    }
}

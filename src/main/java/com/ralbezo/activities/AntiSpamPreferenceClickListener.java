/*
 * Preference click handler that opens AntiSpamActivity over the preferences activity and returns
 * true, so the click counts as handled and no default handling follows.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

class AntiSpamPreferenceClickListener implements Preference.OnPreferenceClickListener {
    private final RalbezoPreferencesActivity activity;
  
    AntiSpamPreferenceClickListener(RalbezoPreferencesActivity activity) {
    	this.activity = activity;
    }
    
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(activity, AntiSpamActivity.class);
		activity.startActivity(intent);
		return true;
	}
}

/*
 * Saves a changed contacts sort order as an int, sets result 112 on the preferences activity, and
 * returns true so the preference keeps the new value.
 */
package com.ralbezo.activities;

import android.preference.Preference;

import com.ralbezo.prefs.PreferenceStore;

class ContactsSortOrderChangeListener implements Preference.OnPreferenceChangeListener {

	private final RalbezoPreferencesActivity activity;

	ContactsSortOrderChangeListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String s = (String) newValue;
		// For example, "2" is stored as 2.
		int i = Integer.parseInt(s);

		PreferenceStore.putInt(activity, "contacts_sort_order", i);
		activity.setResult(112);

		return true;
	}
}

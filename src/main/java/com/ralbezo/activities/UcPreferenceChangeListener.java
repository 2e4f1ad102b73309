/*
 * Mirrors each change of the "uc" preference into PreferenceStore.
 */
package com.ralbezo.activities;

import android.preference.Preference;

import com.ralbezo.prefs.PreferenceStore;

class UcPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	final RalbezoPreferencesActivity activity;
	UcPreferenceChangeListener(RalbezoPreferencesActivity activity)
	{
		this.activity = activity;
	}
	public boolean onPreferenceChange(Preference arg0, Object arg1) 
	{
		// The new value is turned into a string first, so a Boolean and the text "true" in any
		// case both give true; anything else, including null, stores false.
		String val = "" + arg1;
		boolean value = Boolean.parseBoolean(val);
		PreferenceStore.putBoolean(activity, "uc", value);
		return true;
	}
}

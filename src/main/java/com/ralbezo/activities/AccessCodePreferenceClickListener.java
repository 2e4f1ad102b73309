/*
 * Handles clicks on an access-code checkbox preference in RalbezoPreferencesActivity by opening
 * one of two screens for a result, chosen by the box's state.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class AccessCodePreferenceClickListener implements Preference.OnPreferenceClickListener {

	final RalbezoPreferencesActivity activity;
	AccessCodePreferenceClickListener(RalbezoPreferencesActivity activity)
	{
		this.activity = activity;
	}
	public boolean onPreferenceClick(Preference preference) 
	{
		// When the box reads checked, the configuration screen opens under request 113; otherwise
		// the code-entry screen opens under request 0.
		boolean checked = ((CheckBoxPreference)preference).isChecked();
		if (checked)
		{
			Intent intent = new Intent(activity, AccessCodeConfigActivity.class);
			activity.startActivityForResult(intent, 113);
		}
		else
		{
			Intent intent = new Intent(activity, AccessCodeActivity.class);
			activity.startActivityForResult(intent, 0);
		}
		return true;
	}
}

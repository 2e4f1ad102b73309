package com.ralbezo.activities;

import android.preference.Preference;

/**
 * Preference click that runs the activity's testConnection and returns true, marking the click as
 * handled.
 */
class PreferencesDelegateClickListener implements Preference.OnPreferenceClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesDelegateClickListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(Preference preference)
    {
        this.activity.testConnection();
        return true;
    }
}

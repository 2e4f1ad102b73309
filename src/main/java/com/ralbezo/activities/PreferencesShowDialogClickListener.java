package com.ralbezo.activities;

import android.preference.Preference;

/**
 * Preference click that shows the activity's dialog 1 and returns true, marking the click as
 * handled.
 */
class PreferencesShowDialogClickListener implements Preference.OnPreferenceClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesShowDialogClickListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(Preference preference)
    {
        this.activity.showDialog(1);
        return true;
    }
}

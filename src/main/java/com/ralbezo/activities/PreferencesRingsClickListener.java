package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference click that opens RingsSettingActivity. Returning true tells the preference framework
 * that the click was fully handled.
 */
class PreferencesRingsClickListener implements Preference.OnPreferenceClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesRingsClickListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(Preference preference)
    {
        final Intent intent = new Intent(this.activity, RingsSettingActivity.class);
        this.activity.startActivity(intent);
        return true;
    }
}

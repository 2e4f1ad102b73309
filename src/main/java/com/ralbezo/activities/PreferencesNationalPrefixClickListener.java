package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference click that opens NationalPrefixActivity. Returning true tells the preference
 * framework that the click was fully handled here.
 */
class PreferencesNationalPrefixClickListener implements Preference.OnPreferenceClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesNationalPrefixClickListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(final Preference preference)
    {
        final Intent intent = new Intent(this.activity, NationalPrefixActivity.class);
        this.activity.startActivity(intent);
        return true;
    }
}

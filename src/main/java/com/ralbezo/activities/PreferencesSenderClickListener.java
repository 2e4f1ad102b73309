package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference click that opens RalbezoSenderConfiguration. Returning true tells the preference
 * framework that the click was fully handled.
 */
class PreferencesSenderClickListener implements Preference.OnPreferenceClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesSenderClickListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(Preference preference)
    {
        final Intent intent = new Intent(this.activity, RalbezoSenderConfiguration.class);
        this.activity.startActivity(intent);
        return true;
    }
}

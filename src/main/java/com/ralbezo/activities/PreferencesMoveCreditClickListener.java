package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference click that opens MoveCreditActivity. Returning true tells the preference framework
 * that the click was fully handled.
 */
class PreferencesMoveCreditClickListener implements Preference.OnPreferenceClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesMoveCreditClickListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(Preference preference)
    {
        final Intent intent = new Intent(this.activity, MoveCreditActivity.class);
        this.activity.startActivity(intent);
        return true;
    }
}

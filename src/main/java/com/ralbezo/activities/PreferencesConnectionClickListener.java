package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

/**
 * Preference click that opens ConnectionTypeSettingsActivity. Returning true marks the click as
 * handled, so the preference does no default handling of its own.
 */
class PreferencesConnectionClickListener implements Preference.OnPreferenceClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesConnectionClickListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(Preference preference)
    {
        final Intent intent = new Intent(this.activity, ConnectionTypeSettingsActivity.class);
        this.activity.startActivity(intent);
        return true;
    }
}

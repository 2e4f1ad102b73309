package com.ralbezo.activities;

import android.preference.Preference;

import com.ralbezo.RalbezoActivity;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.ContactManager;

/**
 * Stores the new state of the merge switch and applies it. The value is saved as 1 or 0 under key
 * "ms", pushed to ContactManager, and the conversation list is refreshed when the main activity
 * exists.
 */
class PreferencesModeChangeListener implements Preference.OnPreferenceChangeListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesModeChangeListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Concatenating with "" makes a Boolean and a String parse alike. Anything but "true"
        // (case ignored) gives false, null included.
        final boolean val = Boolean.parseBoolean("" + newValue);
        final int iVal = val ? 1 : 0;
        PreferenceStore.putInt(this.activity, "ms", iVal);
        ContactManager.getInstance(this.activity).setMergeEnabled(val);
        final RalbezoActivity ralbezo = RalbezoActivity.getInstance();
        if(ralbezo != null)
            ralbezo.refreshConversations();
        // Returning true accepts the change, so the preference keeps the new value.
        return true;
    }
}

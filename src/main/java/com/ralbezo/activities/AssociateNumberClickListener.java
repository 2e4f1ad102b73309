/*
 * Opens the screen for associating a new number when its preference is tapped, with no extras.
 * Returning false tells the preference framework the click was not consumed.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

class AssociateNumberClickListener implements Preference.OnPreferenceClickListener {

    final AccountPreferenceActivity activity;

    AssociateNumberClickListener(AccountPreferenceActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, AssociateNewNumberActivity.class);
        activity.startActivity(intent);
        return false;
    }
}

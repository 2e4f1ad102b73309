/*
 * Opens the service-or-account list screen with scrType 1 when the preference is tapped, and
 * returns false so the preference framework treats the click as not consumed.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

class ServiceListClickListener implements Preference.OnPreferenceClickListener {

    final AccountPreferenceActivity activity;

    ServiceListClickListener(AccountPreferenceActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, ServiceOrAccountListActivity.class);
        intent.putExtra("scrType", 1);
        activity.startActivity(intent);
        return false;
    }
}

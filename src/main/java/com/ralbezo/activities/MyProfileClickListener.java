package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

class MyProfileClickListener implements Preference.OnPreferenceClickListener {

    final AccountPreferenceActivity activity;

    MyProfileClickListener(AccountPreferenceActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivity(intent);
        // Returning false leaves the click unconsumed, so default preference handling still runs.
        return false;
    }
}

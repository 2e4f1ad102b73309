/*
 * Clears the stored "us", "pd" and "ph" values and sets "as" to 1. It then resets the account and
 * starts the access screen, and finishes this screen so that back does not return to it.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralbezo.prefs.PreferenceStore;

class ResetCredentialsClickListener implements DialogInterface.OnClickListener {

    final SendPasswordViaSMSActivity activity;

    ResetCredentialsClickListener(SendPasswordViaSMSActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface arg0, int arg1) {
        PreferenceStore.putString(activity, "us", "");
        PreferenceStore.putString(activity, "pd", "");
        PreferenceStore.putString(activity, "ph", "");
        PreferenceStore.putInt(activity, "as", 1);
        activity.resetAccount();
        Intent intent = new Intent(activity, AccessActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}

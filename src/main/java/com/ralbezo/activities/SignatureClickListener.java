/*
 * Opens the signature configuration screen for the account this preference row belongs to, passing
 * it as the "account" extra. Returning false tells the preference framework the click was not
 * consumed.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

import com.ralbezo.model.Account;

class SignatureClickListener implements Preference.OnPreferenceClickListener {

    final AccountPreferenceActivity activity;
    private final Account account;

    SignatureClickListener(AccountPreferenceActivity activity, Account account) {
        this.activity = activity;
        this.account = account;
    }

    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, ConfigureSignatureSMS.class);
        intent.putExtra("account", account);
        activity.startActivity(intent);
        return false;
    }
}

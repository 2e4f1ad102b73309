/*
 * Opens the account editing screen when an account's preference row is tapped, passing the account
 * and its operator. The operator is looked up on each click from the database singleton by the
 * account's type.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

import com.ralbezo.model.Account;
import com.ralbezo.model.Operator;
import com.ralbezo.prefs.RalbezoDatabase;

class AccountEditClickListener implements Preference.OnPreferenceClickListener {

    final AccountPreferenceActivity activity;
    private final Account account;

    AccountEditClickListener(AccountPreferenceActivity activity, Account account) {
        this.activity = activity;
        this.account = account;
    }

    public boolean onPreferenceClick(Preference preference) {
        Operator operator = RalbezoDatabase.getInstance(activity).getService(account.accountType);
        Intent intent = new Intent(activity, AccountActivity.class);
        intent.putExtra("scrType", 2);
        intent.putExtra("svc", operator);
        intent.putExtra("account", account);
        intent.putExtra("firstAdded", false);
        activity.startActivity(intent);
        // Returning false tells the preference framework the click was not consumed.
        return false;
    }
}

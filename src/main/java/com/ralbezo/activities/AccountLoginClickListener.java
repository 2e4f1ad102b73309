/*
 * Opens LoginActivity from an account preference, marking it with scrType 1 and waiting for its
 * result.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

class AccountLoginClickListener implements Preference.OnPreferenceClickListener
{
	final AccountPreferenceActivity activity;
	AccountLoginClickListener(AccountPreferenceActivity activity)
	{
		this.activity = activity;
	}
	public boolean onPreferenceClick(Preference arg0) 
	{
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("scrType", 1);
		// The result comes back under the activity's requestCode.
		activity.startActivityForResult(intent, activity.requestCode);
		// Returning false reports the click as not handled by this listener.
		return false;
	}
}

/*
 * Opens the credit recharge page inside BrowserActivity when the buy-credit preference is clicked,
 * passing the URL built by the activity and the buy_credit title as extras.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

import com.ralbezo.R;

class BuyCreditClickListener implements Preference.OnPreferenceClickListener {

	final RalbezoPreferencesActivity activity;
	BuyCreditClickListener(RalbezoPreferencesActivity activity)
	{
		this.activity = activity;
	}
	public boolean onPreferenceClick(Preference preference) 
	{
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra("url", activity.buildRechargeUrl());
		intent.putExtra("windowTitle", activity.getString(R.string.buy_credit));
		activity.startActivity(intent);
		return true;
	}
}

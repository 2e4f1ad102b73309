/*
 * Binds one ServiceInfo to a preference, so clicking it opens StatusUpdateServicesConfigActivity
 * with that service as the "service" extra; no result is awaited.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

import com.ralbezo.model.ServiceInfo;

class AccountServiceClickListener implements Preference.OnPreferenceClickListener {

	/**
	 * Fixed at construction, so one listener instance always serves the same service.
	 */
	private final ServiceInfo service;
	final AccountPreferenceActivity activity;
	AccountServiceClickListener(AccountPreferenceActivity activity, ServiceInfo service)
	{
		this.activity = activity;
		this.service = service;
	}
	public boolean onPreferenceClick(Preference arg0) 
	{
		Intent intent = new Intent(activity, StatusUpdateServicesConfigActivity.class);
		intent.putExtra("service", service);
		activity.startActivity(intent);
		return false;
	}
}

/*
 * Opens the message template screen when its preference is clicked. Returning false reports the
 * click as unhandled, so the preference's default click handling still runs.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

class MessageTemplateClickListener implements Preference.OnPreferenceClickListener {

	private final RalbezoPreferencesActivity activity;

	MessageTemplateClickListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity((new Intent(activity,
				MessageTemplateActivity.class)));
		return false;
	}

}

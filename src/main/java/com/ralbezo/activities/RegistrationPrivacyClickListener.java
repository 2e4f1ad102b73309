/*
 * Picks one of two privacy page addresses, depending on Util.isItalian(), and opens it through the
 * registration activity.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.util.Util;

class RegistrationPrivacyClickListener implements View.OnClickListener {

	private final RegistrationActivity activity;

	RegistrationPrivacyClickListener(RegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String url = Util.isItalian() ? "http://www.messaging-it.example/index/privacy/m/e/"
				: "http://www.messaging.example/index/privacy/";
		activity.openUrl(url);
	}
}

/*
 * Picks one of two terms-of-service page addresses, depending on Util.isItalian(), and opens it
 * through the registration activity.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.util.Util;

class RegistrationTermsClickListener implements View.OnClickListener {

	private final RegistrationActivity activity;

	RegistrationTermsClickListener(RegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String url = Util.isItalian() ? "http://www.messaging-it.example/index/terms-of-service/m/e/"
				: "http://www.messaging.example/index/terms-of-service/";
		activity.openUrl(url);
	}
}

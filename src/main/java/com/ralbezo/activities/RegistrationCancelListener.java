package com.ralbezo.activities;

import android.content.DialogInterface;

class RegistrationCancelListener implements
		DialogInterface.OnClickListener {

	private final RegistrationActivity activity;

	RegistrationCancelListener(RegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Sends the registration request with false, unlike the submit button, which passes true.
		activity.sendRegistrationRequest(false);
	}
}

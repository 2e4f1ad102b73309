/*
 * Dialog button handler for the registration screen whose click performs no action.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class RegistrationNoOpListener implements
		DialogInterface.OnClickListener {

	private final RegistrationActivity activity;

	RegistrationNoOpListener(RegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}

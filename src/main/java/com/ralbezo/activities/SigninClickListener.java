package com.ralbezo.activities;

import android.view.View;

class SigninClickListener implements View.OnClickListener {

	private final LoginActivity activity;

	SigninClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// react to click on sign in / continue option
		switch (activity.mode) {
		case 0:
			// sign in
			activity.signIn();
			break;

		case 1:
			// bypass registration screen . . .
			activity.skipRegistration();
			break;

		// Any mode other than 0 or 1 makes the click do nothing.
		default:
			break;
		}
	}

}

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
		switch (activity.screenType) {
		case 0:
			// sign in
			activity.loginOrFinish();
			break;

		case 1:
			// change of account: a new login only for changed credentials
			activity.loginOrFinish();
			break;

		// Any screenType other than 0 or 1 makes the click do nothing.
		default:
			break;
		}
	}

}

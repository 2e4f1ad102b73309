/*
 * Starts the login code request on the enter-password screen each time the attached view is
 * clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class EnterPasswordLoginClickListener implements View.OnClickListener {

	private final EnterPasswordForLoginActivity activity;

	EnterPasswordLoginClickListener(EnterPasswordForLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.sendLoginCodeRequest();
	}
}

/*
 * Asks the captcha activity for a fresh captcha whenever the attached refresh view is clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class CaptchaRefreshClickListener implements View.OnClickListener {

	private final CaptchaActivity activity;

	CaptchaRefreshClickListener(CaptchaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestNewCaptcha();
	}

}

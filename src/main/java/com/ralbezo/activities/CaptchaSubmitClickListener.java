/*
 * Submits the entered captcha code through the captcha activity when the attached view is clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class CaptchaSubmitClickListener implements View.OnClickListener {

	private final CaptchaActivity activity;

	CaptchaSubmitClickListener(CaptchaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendCaptchaCode();
	}

}

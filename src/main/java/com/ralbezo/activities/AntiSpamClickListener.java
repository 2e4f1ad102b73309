/*
 * Sends the anti-spam form through the activity whenever the attached view is clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class AntiSpamClickListener implements View.OnClickListener {

	private final AntiSpamActivity activity;

	AntiSpamClickListener(AntiSpamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitAntiSpam();
	}

}

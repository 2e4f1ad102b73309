/*
 * Runs the profile submission on the profile activity whenever the attached view is clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class ProfileClickListener implements View.OnClickListener {

	private final ProfileActivity activity;

	ProfileClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		/* run main operation */
		activity.submitProfile();
	}
}

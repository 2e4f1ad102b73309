/*
 * Finishes the profile activity on click, without submitting or saving anything first.
 */
package com.ralbezo.activities;

import android.view.View;

class ProfileCloseClickListener implements View.OnClickListener {

	private final ProfileActivity activity;

	ProfileCloseClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// close upon click on close button
		activity.finish();
	}
}

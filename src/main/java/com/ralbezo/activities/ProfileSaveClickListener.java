/*
 * Calls the profile activity's exit routine on click instead of finishing the activity directly.
 */
package com.ralbezo.activities;

import android.view.View;

class ProfileSaveClickListener implements View.OnClickListener {

	private final ProfileActivity activity;

	ProfileSaveClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		/* run exit operation */
		activity.exit();
	}
}

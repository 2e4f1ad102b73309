package com.ralbezo.activities;

import com.ralbezo.prefs.PreferenceStore;

class ProfileFinishRunnable implements Runnable {
	final ProfileActivity activity;

	ProfileFinishRunnable(ProfileActivity activity) {
		this.activity=activity;
	}

	@Override
	public void run() {
		// Only type 1 clears the fp flag before finishing.
		if(activity.type==1) PreferenceStore.putBoolean(activity, "fp", false);
		activity.finish();
	}
}

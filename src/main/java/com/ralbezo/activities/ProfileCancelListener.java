/*
 * Dismisses a profile screen dialog when that dialog is cancelled, for example with the back key.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class ProfileCancelListener implements DialogInterface.OnCancelListener {

	private final ProfileActivity activity;

	ProfileCancelListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}

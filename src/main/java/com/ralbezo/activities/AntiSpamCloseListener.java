/*
 * Dialog button handler that finishes the anti-spam activity, whichever button index it receives.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class AntiSpamCloseListener implements DialogInterface.OnClickListener {

	private final AntiSpamActivity activity;

	AntiSpamCloseListener(AntiSpamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}

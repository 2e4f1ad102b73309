/*
 * Dialog button handler for the anti-spam screen that takes no action of its own when clicked.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class AntiSpamNoOpListener implements DialogInterface.OnClickListener {

	private final AntiSpamActivity activity;

	AntiSpamNoOpListener(AntiSpamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

/*
 * Turns messages posted to the anti-spam handler into dialogs: codes 1 and 3 show the dialog with
 * the same id, and other codes are ignored.
 */
package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

class AntiSpamHandler extends Handler {

	private final AntiSpamActivity activity;

	AntiSpamHandler(AntiSpamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			activity.showDialog(1);
			break;

		case 3:
			activity.showDialog(3);
			break;
		}
	}
}

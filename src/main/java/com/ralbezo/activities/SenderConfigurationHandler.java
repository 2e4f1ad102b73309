/*
 * Dispatches messages for RalbezoSenderConfiguration: what 1 repopulates the senders, what 2 shows
 * the dialog whose id is in arg1, others are ignored.
 */
package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

class SenderConfigurationHandler extends Handler {
	final RalbezoSenderConfiguration activity;
	SenderConfigurationHandler(RalbezoSenderConfiguration activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.populateSenders();
			break;
		case 2:
			activity.showDialog(msg.arg1);
			break;
		default:
			break;
		}
	}
}

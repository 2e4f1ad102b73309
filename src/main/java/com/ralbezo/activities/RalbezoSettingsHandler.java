/*
 * Applies updates posted to the settings activity's handler. Codes 2 and 4 show dialogs 0 and 1,
 * code 1 stores the status text, code 3 shows that text in the progress dialog, and code 0
 * dismisses and clears that dialog.
 */
package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

class RalbezoSettingsHandler extends Handler {

	private final RalbezoSettingsActivity activity;

	RalbezoSettingsHandler(RalbezoSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 2:
			activity.showDialog(0);
			break;

		case 1:
			activity.putString(null, activity.statusText);
			break;

		case 3:
			// The null check makes codes 0 and 3 no-ops when the progress dialog is absent.
			if (activity.progressDialog != null) {
				activity.progressDialog.setMessage(activity.statusText);
			}
			break;

		case 0:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			break;

		case 4:
			activity.showDialog(1);
			break;
		}
	}
}

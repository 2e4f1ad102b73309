/*
 * Handler that maps message codes to UI actions on a GenericActivity, all run on the handler's
 * thread: showing progress, showing dialogs 20, 21 or 0, updating the progress text, and
 * dismissing progress.
 */
package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

class GenericActivityHandler extends Handler {
	private final GenericActivity activity;
	
	GenericActivityHandler(GenericActivity activity) {
		this.activity = activity;
	}
	
 	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				GenericActivity.showProgressMessage(activity, null, activity.progressMessage);
				break;
			case 10:
				activity.showDialog(20);
				break;
			case 11:
				activity.showDialog(21);
				break;
			case 2:
				activity.showDialog(0);
				break;
			case 5:
				if (activity.progressDialog != null)
					activity.progressDialog.setMessage(activity.progressMessage);
				break;
			case 0: 
				try {
					if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
						// Clearing the field means a later code 5 or 0 finds no dialog and does
						// nothing.
						activity.progressDialog = null;
					}
				} catch (Throwable e) {
					// Do nothing.
				}
				break;
		}
	}
}

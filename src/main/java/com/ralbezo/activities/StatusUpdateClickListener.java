/*
 * Click handler that triggers the status update screen's validate-and-save step, whatever view was
 * clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class StatusUpdateClickListener implements View.OnClickListener {
	private final StatusUpdateServicesConfigActivity activity;
	
	StatusUpdateClickListener(StatusUpdateServicesConfigActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.validateAndSave();
	}
}

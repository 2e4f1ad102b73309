/*
 * On confirm, stops the continue-connection service through the dialog activity, marks
 * ContinueConnectionService as paused, and then closes the dialog.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.services.ContinueConnectionService;

class ContinueConnectionConfirmListener implements View.OnClickListener {

	final ContinueConnectionDialogActivity activity;
	ContinueConnectionConfirmListener(ContinueConnectionDialogActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(View v) 
	{
		activity.stopContinueService();
		ContinueConnectionService.setPaused(true);
		activity.finish();
	}
}

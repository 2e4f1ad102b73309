/*
 * Closes ContinueConnectionDialogActivity when cancel is pressed, leaving the continue-connection
 * service untouched.
 */
package com.ralbezo.activities;

import android.view.View;

class ContinueConnectionCancelListener implements View.OnClickListener {

	final ContinueConnectionDialogActivity activity;
	ContinueConnectionCancelListener(ContinueConnectionDialogActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(View v) 
	{
		activity.finish();
	}
}

/*
 * When the dialog is cancelled, sets result code 20 on SendModifyPasswordSmsActivity and finishes
 * it, so its caller receives 20.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class SendModifyPasswordCancelListener implements DialogInterface.OnCancelListener
{
	final SendModifyPasswordSmsActivity activity;
	SendModifyPasswordCancelListener(SendModifyPasswordSmsActivity activity)
	{
		this.activity = activity;
	}
	public void onCancel(DialogInterface dialog)
    {
		activity.setResult(20);
		activity.finish();
    }
}

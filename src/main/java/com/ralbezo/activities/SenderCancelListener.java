package com.ralbezo.activities;

import android.content.DialogInterface;

/**
 * Cancelling the dialog keeps the current message as a draft.
 */
class SenderCancelListener implements DialogInterface.OnCancelListener
{
	final SendMessageActivity activity;
	SenderCancelListener(SendMessageActivity activity)
	{
		this.activity = activity;
	}
	public void onCancel(DialogInterface dialog)
    {
        //salvataggio della bozza
        activity.keepDraft = true;
    }
}

package com.ralbezo.activities;

import android.content.DialogInterface;

/**
 * Cancelling the dialog keeps the current message as a draft.
 */
class SendMessageCancelListener implements DialogInterface.OnCancelListener
{
	final SendMessageActivity activity;
	SendMessageCancelListener(SendMessageActivity activity)
	{
		this.activity = activity;
	}
	public void onCancel(DialogInterface dialog)
    {
        //salvataggio della bozza
        activity.keepDraft = true;
    }
}

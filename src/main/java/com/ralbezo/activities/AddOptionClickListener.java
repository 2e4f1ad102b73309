package com.ralbezo.activities;

import android.content.DialogInterface;

class AddOptionClickListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
	
	AddOptionClickListener(SendMessageActivity sendMessageActivity) {
		this.activity = sendMessageActivity;
	}

	/**
	 * The choice is handled before the dialog is dismissed.
	 */
	public void onClick(DialogInterface dialog, int item) {
		activity.onAttachmentChoice(item);
		dialog.dismiss();
	}
}

package com.ralbezo.activities;

import android.content.DialogInterface;

class SelectItemDismissListener implements DialogInterface.OnClickListener {
	private final SendMessageActivity activity;
	
	SelectItemDismissListener(SendMessageActivity sendMessageActivity) {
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

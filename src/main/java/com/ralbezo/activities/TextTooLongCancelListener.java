package com.ralbezo.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import com.ralbezo.R;

class TextTooLongCancelListener implements DialogInterface.OnCancelListener {
	private final SendMessageActivity activity;
	
	TextTooLongCancelListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	/**
	 * Cancelling cuts the first message to the current service's maximum length.
	 */
	public void onCancel(DialogInterface dialog) {
		EditText messageText = (EditText) activity.findViewById(R.id.messageText);
		// messagesToSend[0] must exist, and its text must be at least maxTextLength long, or
		// substring throws.
		messageText.setText(activity.messagesToSend[0].text.substring(0, activity.currentServiceInfo.maxTextLength));
	}
}

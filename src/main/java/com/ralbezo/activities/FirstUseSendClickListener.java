/*
 * Send button handler that shows dialog 46 instead of sending the first time a basic message
 * without a signature is sent; later clicks send directly.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.prefs.PreferenceStore;

class FirstUseSendClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;
	
	FirstUseSendClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		// Reset on every send attempt; only SignReminderYesListener sets it back to true.
		activity.keepDraft = false;
		boolean noedit = PreferenceStore.getBoolean(activity, "bs", false);
		if (activity.isBasicWithoutSignature() && !noedit) {
			// The flag is set before the dialog appears, so the dialog is not shown again even if
			// it is dismissed.
			PreferenceStore.putBoolean(activity, "bs", true);
		    activity.showDialog(46);
		}
		else
			activity.onSendClicked();
	}
}

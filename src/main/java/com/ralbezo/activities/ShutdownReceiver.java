package com.ralbezo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.error.RalbezoException;

/**
 * Saves the draft on every broadcast it receives, but only when there are unsaved changes.
 */
class ShutdownReceiver extends BroadcastReceiver
{
	private final SendMessageActivity activity;
	
	ShutdownReceiver(SendMessageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {	
		if (activity.hasUnsavedChanges()) {
			try {
				// A failed save is ignored, so the receiver never throws.
				activity.saveDraft();
			} catch (RalbezoException e) {
				// Do nothing.
			}
		}
	}
}

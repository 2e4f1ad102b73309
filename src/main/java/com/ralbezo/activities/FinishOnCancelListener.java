/*
 * Cancel handler that finishes the owning activity when a dialog is cancelled, for example by
 * Back, instead of leaving the activity open.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    private final GenericActivity activity;
  
    FinishOnCancelListener(GenericActivity activity) {
      this.activity = activity;
    }
    
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}

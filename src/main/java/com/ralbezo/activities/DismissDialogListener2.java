package com.ralbezo.activities;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    private final SendMessageActivity activity;
  
    DismissDialogListener2(SendMessageActivity activity) {
      this.activity = activity;
    }
    
	/**
	 * Dismisses the dialog explicitly and changes no activity state.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

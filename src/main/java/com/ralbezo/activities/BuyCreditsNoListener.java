package com.ralbezo.activities;

import android.content.DialogInterface;

class BuyCreditsNoListener implements DialogInterface.OnClickListener {
    private final SendMessageActivity activity;
  
    BuyCreditsNoListener(SendMessageActivity activity) {
      this.activity = activity;
    }
    
	/**
	 * Intentionally empty: the dialog closes with no further action.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
}

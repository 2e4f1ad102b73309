package com.ralbezo.activities;

import android.content.DialogInterface;

import com.ralbezo.R;
import com.ralbezo.customviews.SmsTypeSpinner;

/**
 * Dialog button that moves the service spinner back to the entry whose accountType matches
 * currentService.
 */
class TextCutNoListener implements DialogInterface.OnClickListener {
    private final SendMessageActivity activity;
  
    TextCutNoListener(SendMessageActivity activity) {
      this.activity = activity;
    }
    
	public void onClick(DialogInterface dialog, int which) {
		// Change method selected.
		for (int i = 0; i < activity.serviceTypes.length; i++) {
			// Only the first match is selected; if no entry matches, the spinner is left as it
			// was.
			if (activity.serviceTypes[i].accountType == activity.currentService.accountType) {
				SmsTypeSpinner smsTypeSpinner = (SmsTypeSpinner)activity.findViewById(R.id.svcSpinner);
				smsTypeSpinner.setSelection(i);
				break;
			}
		}
	}
}

/*
 * When a dialog is cancelled, this shows the activity's important dialog if viralPopup is set, and
 * otherwise offers the rating prompt.
 */
package com.ralbezo;

import android.content.DialogInterface;

import com.ralbezo.util.RatingPrompt;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final RalbezoActivity activity;
   CancelDialogListener(RalbezoActivity activity) {
      this.activity = activity;
   }
   
   
		@Override
		public void onCancel(DialogInterface dialog) {
	        if (activity.viralPopup != null) {
                activity.showImportantDialog();
           } else {
        	   // A fresh RatingPrompt decides for itself whether to appear; if shouldPrompt
        	   // returns false, nothing is shown.
        	   RatingPrompt rp = new RatingPrompt(activity);
                if (rp.shouldPrompt()) {
                    rp.showDialog();
                }
            }
		}
	}

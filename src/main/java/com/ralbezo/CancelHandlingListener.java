package com.ralbezo;

import android.content.DialogInterface;

import com.ralbezo.util.RatingPrompt;

class CancelHandlingListener implements DialogInterface.OnCancelListener {
	final RalbezoActivity activity;

   CancelHandlingListener(RalbezoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCancel(DialogInterface dialog) {

	    activity.checkUpdateStatus();

	    // At most one follow-up appears per cancel, in this priority: one pending download, then
	    // 15 or more, then the credit warning, then the viral popup, then rating. Counts from 2 to
	    // 14 fall through to the popups.
	    if (activity.pendingDownloadCount == 1) {
	        activity.showDialog(11);
	    }
	    //show ask for payment when 15 or more messages are unloaded
	    else if (activity.pendingDownloadCount >= 15 ) {
	        activity.showDialog(13);
	    }
	   //we show credit running out popup
	    else if (activity.creditRunningOutPopup != null) {
	        activity.showDialog(15);
	    }
	    //show viral dialog
	    else if (activity.viralPopup != null ) {
	        activity.showImportantDialog();
	   } 
	    else {
	       RatingPrompt rp = new RatingPrompt(activity);
	        if (rp.shouldPrompt()) {
	            rp.showDialog();
	        }
	    }
	}
}

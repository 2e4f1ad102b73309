/*
 * Handler that turns message codes from the preferences screen into UI: most codes show a numbered
 * dialog, 1 shows progress titled with dialogTitle, 0 dismisses and clears the progress dialog,
 * and 5 and 6 build connection test result alerts. Setting the progress dialog to null after
 * dismissal makes a repeated code 0 harmless.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ralbezo.R;

class PreferencesMessageHandler extends Handler {
	private final RalbezoPreferencesActivity activity;
	
	PreferencesMessageHandler(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}
	
	 public void handleMessage(Message msg) {
    	switch (msg.what) {
     	    case 7: 
     	    	activity.showDialog(5);
     	    	break;
     	    case 1: 
     	    	activity.showProgress(null, activity.dialogTitle);
     	    	break;
     	    case 3:
     	    	activity.showDialog(3);
     	    	break;
     	    case 2: 
     	    	activity.showDialog(2);
     	    	break;
     	    case 4: 
     	    	activity.showDialog(4);
     	    	break;
     	    case 0: 
     	    	if (activity.progressDialog != null) {
     	    		activity.progressDialog.dismiss();
     	    		activity.progressDialog = null;
     	    	}
     	    	break;
     	    case 10: 
     	    	activity.showDialog(7);
     	    	break;
     	    case 5: // success
     	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
     	    	alertDialogBuilder.setTitle(R.string.info);
     	    	alertDialogBuilder.setMessage(R.string.connection_test_ok);
     	    	
     	    	// show() builds and displays the dialog and returns it, so that cancelling by
     	    	// touching outside can be set afterwards.
     	    	AlertDialog alertDialog = alertDialogBuilder.show();
     	    	alertDialog.setCanceledOnTouchOutside(true);
     	    	break;
     	    case 6: // failure
     	    	AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(activity);
     	    	alertDialogBuilder2.setTitle(R.string.error);
     	    	// Shows whatever errorMessage holds when this code is handled;
     	    	// ConnectionTestRunnable clears it before each test.
     	    	alertDialogBuilder2.setMessage(activity.errorMessage);
     	        
     	        AlertDialog alertDialog2 = alertDialogBuilder2.show();
     	        alertDialog2.setCanceledOnTouchOutside(true);
     	    	break;
     	}
    }
}

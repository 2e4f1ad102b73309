/*
 * View click handler that shows dialog 1 of the status update configuration screen; the clicked
 * view is ignored.
 */
package com.ralbezo.activities;

import android.view.View;

class ShowFirstDialogClickListener implements View.OnClickListener {
	  private final StatusUpdateServicesConfigActivity activity;
	  
	  ShowFirstDialogClickListener(StatusUpdateServicesConfigActivity activity) {
		  this.activity = activity;
	  }
	  
	  public void onClick(View view) {
		  activity.showDialog(1);
	  }
}

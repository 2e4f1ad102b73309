package com.ralbezo.activities;

/**
 * Shows dialog 2, wrapped as a Runnable so it can be posted to the UI thread.
 */
class SendModifyPasswordDialogRunnable implements Runnable {

	final SendModifyPasswordSmsActivity activity;
	
	SendModifyPasswordDialogRunnable(SendModifyPasswordSmsActivity activity) {
		this.activity=activity;
	}

	@Override
	public void run() {
		activity.showDialog(2);
	}
}

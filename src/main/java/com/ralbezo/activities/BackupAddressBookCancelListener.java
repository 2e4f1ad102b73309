/*
 * Closes the BackupAddressBookActivity it was built with whenever the dialog it listens to is
 * cancelled.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class BackupAddressBookCancelListener implements DialogInterface.OnCancelListener {
	final BackupAddressBookActivity activity;
	
	BackupAddressBookCancelListener(BackupAddressBookActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}

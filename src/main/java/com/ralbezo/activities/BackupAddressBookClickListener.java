/*
 * Dialog button handler on the preferences screen that starts the address book backup activity; it
 * does not check the button index.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;
import android.content.Intent;

class BackupAddressBookClickListener implements
		DialogInterface.OnClickListener {

	private final RalbezoPreferencesActivity activity;

	BackupAddressBookClickListener(RalbezoPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* open backup activity */
		Intent i = new Intent(activity, BackupAddressBookActivity.class);

		// The preferences activity is not finished here, so it stays underneath the backup screen.
		activity.startActivity(i);
	}
}

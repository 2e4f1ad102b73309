/*
 * Click handler that makes the backup wizard load the address book with the flag true;
 * BackupFlagOffClickListener passes false.
 */
package com.ralbezo.activities;

import android.view.View;

class BackupFlagOnClickListener implements View.OnClickListener {
	private final BackupAddressBookWizard wizard;
  
	BackupFlagOnClickListener(BackupAddressBookWizard wizard) {
		this.wizard = wizard;
	}
    
	public void onClick(View view) {
		wizard.loadAddressBook(true);
    }
}

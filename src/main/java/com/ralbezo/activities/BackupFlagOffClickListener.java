/*
 * Click handler that makes the backup wizard load the address book with the flag false;
 * BackupFlagOnClickListener passes true.
 */
package com.ralbezo.activities;

import android.view.View;

class BackupFlagOffClickListener implements View.OnClickListener {
	private final BackupAddressBookWizard wizard;
  
	BackupFlagOffClickListener(BackupAddressBookWizard wizard) {
		this.wizard = wizard;
	}
    
	public void onClick(View view) {
		wizard.loadAddressBook(false);
    }
}

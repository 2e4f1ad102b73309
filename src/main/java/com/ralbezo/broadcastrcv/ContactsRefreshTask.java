/*
 * Wraps a call to the static RalbezoActivity.populateContacts in a Runnable, holding the
 * ContactsEventReceiver it was built with in receiver.
 */
package com.ralbezo.broadcastrcv;

import com.ralbezo.RalbezoActivity;

/**
 * Runnable that repopulates the contacts of the activity
 *
 */
class ContactsRefreshTask implements Runnable {
	
    final ContactsEventReceiver receiver;
	
	ContactsRefreshTask(ContactsEventReceiver contactsEventReceiver) {
		receiver = contactsEventReceiver;
	}

	@Override
	public void run() {
		RalbezoActivity.populateContacts();
	}
}

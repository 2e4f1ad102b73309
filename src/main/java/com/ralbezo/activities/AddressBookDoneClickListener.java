package com.ralbezo.activities;

import android.view.View;

class AddressBookDoneClickListener implements View.OnClickListener {

	private final AddressBookActivity activity;

	AddressBookDoneClickListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	/**
	 * handle click on "Done" button; return the selected contacts
	 **/
	@Override
	public void onClick(View v) {
		activity.returnSelectedContacts();
		// Contacts are returned first; the activity closes only after that call completes.
		activity.finish();
	}

}

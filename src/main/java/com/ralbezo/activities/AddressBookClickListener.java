/*
 * Forwards any click on the view it is attached to into the address book activity, which toggles
 * its search box.
 */
package com.ralbezo.activities;

import android.view.View;

class AddressBookClickListener implements View.OnClickListener {

	private final AddressBookActivity activity;

	AddressBookClickListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleSearch();
	}
}

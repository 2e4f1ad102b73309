package com.ralbezo.activities;

import android.view.View;

class AddressBookAddClickListener implements View.OnClickListener {

	private final AddressBookActivity activity;

	AddressBookAddClickListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	/**
	 * handle click; routes to send message or invite depending on current
	 * tab
	 **/
	@Override
	public void onClick(View v) {
		// Both contact tabs open the send screen; any other tab, including an unknown id, invites
		// friends.
		if (activity.isCurrentTab("all_contacts")) {
			activity.openSendMessage();
		} else if (activity.isCurrentTab("ralbezo_contacts")) {
			activity.openSendMessage();
		} else {
			activity.inviteFriends();
		}
	}

}

/*
 * Reacts to tab switches in the address book by setting the heading to the string for the newly
 * current tab. When search is visible, it also moves focus to that tab's own search box.
 */
package com.ralbezo.activities;

import android.widget.TabHost;

import com.ralbezo.R;

class AddressBookTabChangeListener implements TabHost.OnTabChangeListener {

	private final AddressBookActivity activity;

	AddressBookTabChangeListener(AddressBookActivity activity) {
		this.activity = activity;
	}

	/**
	 * handle tab event; updates heading and focuses the tab's search box
	 **/
	@Override
	public void onTabChanged(String tabId) {
		// The current tab is read back from the activity rather than from tabId. Any tab other
		// than the two named ones is handled as the invite tab.
		if (activity.isCurrentTab("all_contacts")) {
			activity.setTitleText(activity.getString(R.string.all_friends));
			if (activity.searchVisible) {
				activity.searchBoxAll.requestFocus();
			}
		} else if (activity.isCurrentTab("ralbezo_contacts")) {
			activity.setTitleText(activity.getString(R.string.ralbezo_friends));
			if (activity.searchVisible) {
				activity.searchBoxRalbezo.requestFocus();
			}
		} else {
			activity.setTitleText(activity.getString(R.string.invite_friends));
			if (activity.searchVisible) {
				activity.searchBoxInvite.requestFocus();
			}
		}
	}
}

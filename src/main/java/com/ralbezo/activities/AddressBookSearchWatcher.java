/*
 * Watches a search box and narrows an array adapter's items to the typed text, clearing the filter
 * when the box is emptied. Only the after-change callback acts; the other two callbacks are left
 * empty.
 */
package com.ralbezo.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

class AddressBookSearchWatcher implements TextWatcher {

	private final AddressBookActivity activity;
	private final ArrayAdapter adapter;

	AddressBookSearchWatcher(AddressBookActivity activity,
			ArrayAdapter arrayAdapter) {
		this.activity = activity;
		adapter = arrayAdapter;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * text watcher for search box
	 **/
	@Override
	public void afterTextChanged(Editable s) {

		// empty text clears the filter
		if (s.toString().length() > 0) {
			adapter.getFilter().filter(s.toString());
		} else {
			// Passing null rather than an empty string makes the ArrayAdapter filter return its
			// full original list, so every item shows again.
			adapter.getFilter().filter(null);
		}
	}
}

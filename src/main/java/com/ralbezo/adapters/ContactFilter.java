/*
 * Filters a ContactAdapter's contacts by case-insensitive name match. performFiltering builds the
 * result list from a full snapshot kept in adapter.allItems. publishResults replaces the adapter's
 * contents, notifies the list, and re-indexes the sections so fast-scroll positions match the new
 * rows.
 */
package com.ralbezo.adapters;

import android.widget.Filter;

import com.ralbezo.model.Contact;

import java.util.ArrayList;
import java.util.List;

class ContactFilter extends Filter {
	final ContactAdapter adapter;

	private final String TAG = ContactFilter.class.getCanonicalName();

	ContactFilter(ContactAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {

		FilterResults results = new FilterResults();

		// set allItems if it hasn't been set yet
		if (adapter.allItems == null) {

			// The snapshot is needed because ArrayAdapter keeps the constructor's list as its
			// backing store, and publishResults clears it. Without this copy, the first filter
			// would permanently drop the contacts it hid.
			adapter.allItems = new ArrayList();
			adapter.allItems.addAll(adapter.items);
		}

		// no need for filtering - just send all the data
		if (prefix == null || prefix.toString().length() <= 0) {
			results.values = adapter.allItems;
			results.count = adapter.allItems.size();

			return results;
		}
		// perform filtering
		else {
			String value;
			// The query and each name are lowercased, and the match is a substring test rather
			// than a prefix test. For example, the query "an" matches both "Anna" and "Joanna".
			String lowerPrefix = prefix.toString().toLowerCase();
			List contactsStartingWithPrefix = new ArrayList();
			Contact contact;
			for (int i = 0, l = adapter.allItems.size(); i < l; i++) {
				contact = (Contact) adapter.allItems.get(i);

				value = contact.name.toLowerCase();

				if (value.contains(lowerPrefix)) {

					contactsStartingWithPrefix.add(contact);
				}

			}

			synchronized (contactsStartingWithPrefix) {
				results.values = contactsStartingWithPrefix;
				results.count = contactsStartingWithPrefix.size();
			}

		} // end filtering
		return results;
	}

	@Override
	protected void publishResults(CharSequence prefix, FilterResults results) {

		// Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
		// the adapter is changed only here.
		adapter.filteredItems = (List) results.values;

		// Let the adapter know about the updated list
		adapter.clear();
		Contact contact;
		// Rows are re-added one at a time from the result list. When the query is empty, that list
		// is allItems itself, which is not the list being cleared.
		for (int index = 0; index < adapter.filteredItems.size(); index++) {
			contact = (Contact) adapter.filteredItems.get(index);
			adapter.add(contact);
		}

		adapter.notifyDataSetChanged();
		
		// Re-indexing comes after the rows are rebuilt so that section positions refer to the
		// filtered list.
		adapter.indexSections(adapter.filteredItems);
		
	}
}

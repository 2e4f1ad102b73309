/*
 * Toggles a contact's selection like the plain item listener. It then mirrors the new flag onto
 * the same contact in the activity's other lists, the full list and the registered list, and
 * refreshes the adapter of each list it changes. Lists are compared by reference, so the list that
 * was tapped is skipped.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.ralbezo.R;
import com.ralbezo.model.Contact;
import com.ralbezo.model.NameNumber;

import java.util.ArrayList;

class ContactToggleClickListener implements AdapterView.OnItemClickListener {

    final AddressBookActivity activity;
    private final ArrayList contacts;

    public ContactToggleClickListener(AddressBookActivity activity, ArrayList contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    public void onItemClick(AdapterView l, View v, int position, long id) {
        CheckBox cb = (CheckBox)v.findViewById(R.id.contactSelect);
        Contact contact = (Contact) contacts.get((int) id);
        if (cb.isChecked()) {
            activity.selectedContacts.remove(NameNumber.fromContact(contact));
            cb.setChecked(false);
        } else {
            activity.selectedContacts.add(NameNumber.fromContact(contact));
            cb.setChecked(true);
        }

        // The new flag is the opposite of the tapped contact's current flag; for example, a
        // contact with isSelected false gives true for its entries in the other lists.
        boolean isSelected = !contact.isSelected;

        // update contact on all list
        if(contacts != activity.allContacts) {
            // indexOf matches by equals, so an entry in the other list is found even when it is a
            // different object; -1 means absent and nothing changes.
            int i = activity.allContacts.indexOf(contact);
            if(i != -1) {
                ((Contact) activity.allContacts.get(i)).isSelected = isSelected;
                activity.allContactsAdapter.notifyDataSetChanged();
            }
        }

        // update contact on registered list
        if(activity.ralbezoContacts != null && contacts != activity.ralbezoContacts) {
            // ralbezoContacts may be null, and is then skipped.
            int i = activity.ralbezoContacts.indexOf(contact);
            if(i != -1) {
                ((Contact) activity.ralbezoContacts.get(i)).isSelected = isSelected;
                activity.ralbezoContactsAdapter.notifyDataSetChanged();
            }
        }
    }
}

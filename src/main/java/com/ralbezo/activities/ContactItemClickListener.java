/*
 * Toggles a contact's selection in the address book when its row is tapped. The row's checkbox and
 * the activity's shared selectedContacts collection are kept in step, and the checkbox state
 * decides whether the contact is added or removed.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.ralbezo.R;
import com.ralbezo.model.Contact;
import com.ralbezo.model.NameNumber;

import java.util.ArrayList;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

    final AddressBookActivity activity;
    private final ArrayList contacts;

    public ContactItemClickListener(AddressBookActivity activity, ArrayList contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    public void onItemClick(AdapterView l, View v, int position, long id) {
        CheckBox cb = (CheckBox)v.findViewById(R.id.contactSelect);
        // The row id, not the position, indexes the contacts list, so ids must match list indices;
        // for example, id 4 picks contacts.get(4).
        Contact contact = (Contact) contacts.get((int) id);
        if (cb.isChecked()) {
            activity.selectedContacts.remove(NameNumber.fromContact(contact));
            cb.setChecked(false);
        } else {
            activity.selectedContacts.add(NameNumber.fromContact(contact));
            cb.setChecked(true);
        }
    }
}
